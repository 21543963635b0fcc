package ch.schiller.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Provides mapping of classes to YAML<br>
 * <p>
 * "How does it work?"
 * YAML has the concept of ! tags, which tell what type a node is. The class of the given object is written as such a tag.
 * <p>
 * So when the method {@link #getYamlStringForAttributes(Object, String...)} is given an {@link Object} to serialize into yaml,
 * and a dot separated list of attributes or attributes and attributes of attributes, then those are serialized to yaml.
 * All given attributes are added to the yaml as 1st level fields of the yaml.
 * <p>
 * For example, if there is an instance of the class Recording given and the attributes "visit.patient.firstname",
 * "visit.patient.lastname", "deviceId", then the yaml would look like:
 * <pre>
 * !Recording:
 *     firstname: {firstname of the patient}
 *     lastname: {lastname of the patient}
 *     deviceId: {device id of the recording}
 * </pre>
 *
 */
public final class YamlWriter{

    private YamlWriter(){}

    /**
     * Creates a YAML 1st Level String of the given attributes
     *
     * @param objToYaml The object the attributes belong to
     * @param attributes dot separated list of attributes or attributes and attributes of attributes (e.g. "xmlNr", "patient.firstname", "patient.lastname")
     * @return a YAML String of the 1st level from the given objToYaml with the given attributes.
     * If the objToYaml is {@code null}, then an empty String will be returned
     */
    public static String getYamlStringForAttributes(Object objToYaml, String... attributes){
        if (objToYaml == null)
        {
            return "";
        }
        StringBuilder sb = new StringBuilder();

        sb.append(getClassPart(objToYaml));

        boolean isFirst = true;
        // With no attributes only the class tag line is written.
        for (String attribute : attributes) {
            if (isFirst) {
                isFirst = false;
            } else {
                sb.append(System.lineSeparator());
            }
            // Only the last path segment is used as the key, so "visit.patient.id" and "id" would
            // both write "id".
            sb.append("    ").append(getAttributeName(attribute)).append(": ").append(getAttributeValue(objToYaml, attribute));
        }

        return sb.toString();
    }

    private static String getAttributeName(String attribute){
        int lastDotIndex = attribute.lastIndexOf('.');
        if (lastDotIndex != -1) {
            return attribute.substring(lastDotIndex + 1, attribute.length());
        }
        return attribute;
    }

    private static String getClassPart(Object objToYaml){
        return "!" + objToYaml.getClass().getSimpleName() + ":" + System.lineSeparator();
    }

    private static String getAttributeValue(Object objToYaml, String fieldName) {
        try{
            Object attribute = objToYaml;
            for (String part : fieldName.split("\\.")){
                Method method = getAttributeGetter(attribute, part);
                attribute = method.invoke(attribute, (Object[])null);
                // null object reference.... return an empty string
                if (attribute == null)
                {
                    break;
                }
            }

            String attributeValue;
            // null objects can not be converted to toString
            if (attribute == null)
            {
                attributeValue = "";
            }
            else if (attribute instanceof ZonedDateTime)
            {
                // Dates use the JVM's default zone, e.g. "15.03.2024 14:05:00".
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");
                attributeValue = ((ZonedDateTime)attribute).withZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime().format(formatter);
            }
            else
            {
                attributeValue = attribute.toString();
            }
            // increase number of invisible chars, otherwise when using a line seperator, the line will not be indented (multiline).
            attributeValue = attributeValue.replace("    ", "        ");
            return attributeValue;
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex){
            // Failing getters, missing methods and exceptions thrown inside getters all surface as
            // IllegalStateException.
            throw new IllegalStateException(String.format("Error when trying to invoke getter for attribute[%s]", fieldName), ex);
        }
    }

    private static Method getAttributeGetter(Object objToYaml, String attribute) throws NoSuchMethodException
    {
        StringBuilder builder = new StringBuilder(attribute.length()+3);
        builder.append("get");
        // Only a lower-case first letter is raised, so "xmlNr" looks up getXmlNr and then isXmlNr.
        if (Character.isLowerCase(attribute.charAt(0)))
        {
            builder.append(Character.toUpperCase(attribute.charAt(0))).append(attribute.substring(1));
        }
        else
        {
            builder.append(attribute);
        }
        try
        {
            // getMethod finds only public methods, inherited ones included; an empty segment such
            // as from "a..b" throws StringIndexOutOfBoundsException.
            return objToYaml.getClass().getMethod(builder.toString(), (Class<?>[])null);
        }
        catch (NoSuchMethodException ex)
        {
            // fall back to the boolean getter form
            builder.replace(0, 3, "is");
            return objToYaml.getClass().getMethod(builder.toString(), (Class<?>[])null);
        }
    }
}
