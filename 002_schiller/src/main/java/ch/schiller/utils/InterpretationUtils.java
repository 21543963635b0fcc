/*
 * Classifies interpretation text blocks into an EInterpretationCategory, compares interpretations
 * by their text block acronyms, and builds automatic interpretations from numeric codes.
 * createInterpretation turns code lists into TextBlockDocuments through an IAcronymProvider and
 * stores each code as a decimal acronym id. It then feeds all resulting refs back into
 * identifyInterpretationCategory, which parses those ids to integers and picks a category by the
 * shared domain id. The order of the checks decides which finding wins when several codes are
 * present. The utility methods are static and share only the constant code tables and the logger.
 */
package ch.schiller.utils;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.pdms.model.EInterpretationCategory;
import ch.schiller.ecg.pdms.model.EInterpretationMode;
import ch.schiller.ecg.pdms.model.ETextblockDocumentMimeType;
import ch.schiller.ecg.pdms.model.IAcronymProvider;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.ResponsiblePerson;
import ch.schiller.ecg.pdms.model.TextBlockDocument;
import ch.schiller.ecg.pdms.model.TextBlockRef;
import ch.schiller.ecg.utils.IntegerList;

import java.io.Serializable;
import java.text.MessageFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class serves as a helper class for handling interpretation related tasks
 */
@ParametersAreNonnullByDefault
public final class InterpretationUtils
{
    // ECG interpretation textblock codes
    static final int CODE_NORMAL_ECG = 61441; //Normal EKG (no abnormal finding except age related)
    static final int CODE_OTHERWISE_NORMAL_ECG = 61442; //Otherwise normal EKG
    static final int CODE_BORDERLINE_ECG = 61443; //Borderline EKG
    static final int CODE_POSSIBLE_ABNORMAL_ECG = 61444; //Possible abnormal EKG
    static final int CODE_ABNORMAL_ECG = 61445; //Abnormal EKG (does not benefit from exercise)

    /**
     * Severity here follows the order in which the codes are checked, not their numeric values;
     * the athlete codes are checked before the standard ECG codes.
     */
    static final int CODE_NORMAL_ECG_IN_ATHLETES = 57472; // Physiological EKG in athletes
    static final int CODE_BORDERLINE_ECG_IN_ATHLETES = 57474; // Borderline EKG in athletes
    static final int CODE_ABNORMAL_ECG_IN_ATHLETES = 57473; // Abnormal EKG in athletes

    // Spirometry textblock codes: normal spirometry and bodyplethysmography
    static final int[] CODE_NORMAL_SPIROMETRY = {2, 6, 25};
    // Spirometry textblock codes: ventilation disorder of restrictive type
    static final int[] CODE_RESTRICTIVE_SPIROMETRY = {3, 7, 8, 12, 14, 22, 23, 24, 34, 37, 40};
    // Spirometry textblock codes: ventilation disorder of obstructive type
    static final int[] CODE_OBSTRUCTIVE_SPIROMETRY = {4, 9, 10, 11, 13, 15, 16, 17, 18, 19, 20, 33, 38, 39};
    // Spirometry textblock codes: ventilation disorder of combined type
    static final int[] CODE_COMBINED_SPIROMETRY = {5, 35};

    private static final Logger LOG = LoggerFactory.getLogger(InterpretationUtils.class);

    private InterpretationUtils()
    {
    }

    /**
     * Identifies the {@link EInterpretationCategory} of this {@link Interpretation}. For example, the {@link ETextblockDocumentMimeType#RECG}
     * interpretation domain id may be "Abnormal ECG". All available interpretation categories for {@link ETextblockDocumentMimeType#RECG} are
     * defined in the {@link EInterpretationCategory} enumeration.
     *
     * @param interpretationTextBlocks the used textblocks
     *
     * @return the interpretation category
     */
    public static EInterpretationCategory identifyInterpretationCategory(Collection<TextBlockRef> interpretationTextBlocks)
    {
        // 1) Get the corresponding domainID of this textblock
        String domainId = getDomainId(interpretationTextBlocks);

        // 2) Get the interpretation codes from the textBlocks
        IntegerList codes = getCodes(interpretationTextBlocks);

        // 3) Identify the interpretation category
        if (ETextblockDocumentMimeType.RECG.getDomainId().equals(domainId))
        {
            // RECG blocks are first checked for the athlete codes, and any match there wins over
            // the standard ECG codes. For example, a list holding both CODE_ABNORMAL_ECG and
            // CODE_NORMAL_ECG_IN_ATHLETES yields Normal.
            EInterpretationCategory etmSportCategory = identifyEtmSportInterpretationCategory(codes);
            if (etmSportCategory != EInterpretationCategory.Undefined)
            {
                // e.g. used the ETM textblocks
                return etmSportCategory;
            }
            return identifyEcgInterpretationCategory(codes);
        }
        else if (ETextblockDocumentMimeType.SPIROMETRY.getDomainId().equals(domainId))
        {
            // Spirometry codes go through their own table-based rules.
            return identifySpirometryInterpretationCategory(codes);
        }

        // Reached for an empty collection (domain id null) or for a domain other than RECG or
        // spirometry; a collection with mixed domains never gets here because getDomainId throws.
        return EInterpretationCategory.Undefined;
    }

    private static String getDomainId(Collection<TextBlockRef> interpretationTextBlocks)
    {
        String domainId = null;
        for (TextBlockRef interpretationTextBlock : interpretationTextBlocks)
        {
            // The first block fixes the domain id, and each later block must match it exactly or
            // IllegalStateException is thrown. An empty collection returns null.
            if (domainId == null)
            {
                domainId = interpretationTextBlock.getDomainId();
            }
            else if (!interpretationTextBlock.getDomainId().equals(domainId))
            {
                throw new IllegalStateException("All textblocks must have the same domain id.");
            }
        }
        return domainId;
    }

    private static IntegerList getCodes(Collection<TextBlockRef> interpretationTextBlocks)
    {
        // The size is only a capacity hint; the list may end up shorter because non-numeric ids
        // are skipped.
        IntegerList codes = new IntegerList(interpretationTextBlocks.size());
        // Parse the acronym ids as interpretation codes
        for (TextBlockRef ref : interpretationTextBlocks)
        {
            try
            {
                // Acronym ids are decimal strings, as createInterpretationDocument writes them:
                // "42" adds 42, while a non-numeric or null id adds nothing.
                codes.add(Integer.parseInt(ref.getAcronymId()));
            }
            catch (NumberFormatException e)
            {
                // Ignore: AcronymId must be an integer. No interpretation code.
            }
        }
        return codes;
    }

    private static EInterpretationCategory identifyEtmSportInterpretationCategory(IntegerList codes)
    {
        // The checks run from most to least severe and the first match decides, so abnormal beats
        // borderline and borderline beats normal when several athlete codes are present. No match
        // gives Undefined, which makes the caller fall back to the standard ECG codes.
        if (codes.contains(CODE_ABNORMAL_ECG_IN_ATHLETES))
        {
            return EInterpretationCategory.Abnormal;
        }
        if (codes.contains(CODE_BORDERLINE_ECG_IN_ATHLETES))
        {
            return EInterpretationCategory.Borderline;
        }
        if (codes.contains(CODE_NORMAL_ECG_IN_ATHLETES))
        {
            return EInterpretationCategory.Normal;
        }
        return EInterpretationCategory.Undefined;
    }

    private static EInterpretationCategory identifySpirometryInterpretationCategory(IntegerList codes)
    {
        // Both disorder flags are computed first because the two together raise the result to
        // Combined.
        boolean obstructive = containsAtLeastOneCode(codes, CODE_OBSTRUCTIVE_SPIROMETRY);
        boolean restrictive = containsAtLeastOneCode(codes, CODE_RESTRICTIVE_SPIROMETRY);
        // Combined wins over everything: codes {4, 3} hit the obstructive and restrictive tables
        // and give Combined, and code 5 alone does too. A normal code counts only when no disorder
        // code is present.
        if (containsAtLeastOneCode(codes, CODE_COMBINED_SPIROMETRY) || (obstructive && restrictive))
        {
            return EInterpretationCategory.Combined;
        }
        if (obstructive)
        {
            return EInterpretationCategory.Obstructive;
        }
        if (restrictive)
        {
            return EInterpretationCategory.Restrictive;
        }
        if (containsAtLeastOneCode(codes, CODE_NORMAL_SPIROMETRY))
        {
            return EInterpretationCategory.Normal;
        }
        return EInterpretationCategory.Undefined;
    }

    private static EInterpretationCategory identifyEcgInterpretationCategory(IntegerList codes)
    {
        // Severity order decides here as well: with both CODE_BORDERLINE_ECG and CODE_ABNORMAL_ECG
        // present, the result is Abnormal.
        if (codes.contains(CODE_ABNORMAL_ECG))
        {
            return EInterpretationCategory.Abnormal;
        }
        if (codes.contains(CODE_POSSIBLE_ABNORMAL_ECG))
        {
            return EInterpretationCategory.PossibleAbnormal;
        }
        if (codes.contains(CODE_BORDERLINE_ECG))
        {
            return EInterpretationCategory.Borderline;
        }
        if (codes.contains(CODE_OTHERWISE_NORMAL_ECG))
        {
            return EInterpretationCategory.OtherwiseNormal;
        }
        if (codes.contains(CODE_NORMAL_ECG))
        {
            return EInterpretationCategory.Normal;
        }
        return EInterpretationCategory.Undefined;
    }

    private static boolean containsAtLeastOneCode(IntegerList interpretationCodes, int[] codes)
    {
        // Scans the table and stops at the first hit; an empty table gives false.
        for (int code : codes)
        {
            if (interpretationCodes.contains(code))
            {
                return true;
            }
        }
        return false;
    }

    public static boolean hasSameAcronyms(@Nullable Interpretation first, @Nullable Interpretation second)
    {
        // A null interpretation or a missing document counts as an empty set of refs. Two null
        // interpretations therefore compare equal, and a null one matches one whose documents have
        // no refs.
        Set<TextBlockRef> firstTBR = getTextBlockRefs(first == null ? null : first.getDocument());
        Set<TextBlockRef> secondTBR = getTextBlockRefs(second == null ? null : second.getDocument());
        Set<TextBlockRef> firstAlternateTBR = getTextBlockRefs(first == null ? null : first.getAlternateDocument());
        Set<TextBlockRef> secondAlternateTBR = getTextBlockRefs(second == null ? null : second.getAlternateDocument());
        // The main and alternate documents are compared separately, so the same acronyms split
        // differently across the two documents count as different.
        return hasSameAcronyms(firstTBR, secondTBR) && hasSameAcronyms(firstAlternateTBR, secondAlternateTBR);
    }

    private static Set<TextBlockRef> getTextBlockRefs(@Nullable TextBlockDocument doc)
    {
        return doc == null ? Collections.emptySet() : doc.getTextBlockRefs();
    }

    public static boolean hasSameAcronyms(Set<TextBlockRef> first, Set<TextBlockRef> second)
    {
        // Sets of different sizes are settled without sorting.
        if (first.size() != second.size())
        {
            return false;
        }
        // Acronyms are equal if the size of their sets is equal and the elements of the sorted sets have the same content
        List<TextBlockRef> firstSorted = new ArrayList<>(first);
        // Sorting both lists with the same comparator lines up matching refs by index, so the
        // order inside each set does not matter.
        firstSorted.sort(new TextBlockSorter());
        List<TextBlockRef> secondSorted = new ArrayList<>(second);
        secondSorted.sort(new TextBlockSorter());
        for (int idx = 0; idx < firstSorted.size(); idx++)
        {
            TextBlockRef firstRef = firstSorted.get(idx);
            TextBlockRef secondRef = secondSorted.get(idx);
            // Only the domain id and the acronym id are compared; any other state of a
            // TextBlockRef is ignored.
            if (!Objects.equals(firstRef.getDomainId(), secondRef.getDomainId()) ||
                !Objects.equals(firstRef.getAcronymId(), secondRef.getAcronymId()))
            {
                return false;
            }
        }
        return true;
    }

    public static Interpretation createInterpretation(String library, IntegerList interpretationCodes, IAcronymProvider interpretationAcronymProvider)
    {
        // Builds an interpretation without an alternate (advice) document.
        return createInterpretation(library, interpretationCodes, interpretationAcronymProvider, null, null);
    }

    public static Interpretation createInterpretation(String library, IntegerList interpretationCodes, IAcronymProvider interpretationAcronymProvider,
                                                      @Nullable IntegerList adviceCodes, @Nullable IAcronymProvider adviceAcronymProvider)
    {
        Interpretation interpretation = new Interpretation();
        // The timestamp is the current instant expressed in UTC, and the library string becomes
        // the describing person.
        interpretation.setDescribedDateTime(ZonedDateTime.now().withZoneSameInstant(ZoneOffset.UTC));
        interpretation.setDescribedBy(new ResponsiblePerson(library));
        interpretation.setMode(EInterpretationMode.Auto);
        // Set identifiers and string representations as text blocks
        interpretation.setDocument(createInterpretationDocument(interpretationAcronymProvider, interpretationCodes));
        // The alternate document is created only when both advice arguments are given; if only one
        // is given, it is ignored.
        if (adviceCodes != null && adviceAcronymProvider != null)
        {
            interpretation.setAlternateDocument(createInterpretationDocument(adviceAcronymProvider, adviceCodes));
        }
        // Determine the interpretation category
        Collection<TextBlockRef> refs = new ArrayList<>(interpretation.getDocument().getTextBlockRefs());
        if (interpretation.getAlternateDocument() != null)
        {
            refs.addAll(interpretation.getAlternateDocument().getTextBlockRefs());
        }
        interpretation.setCategory(identifyInterpretationCategory(refs));
        return interpretation;
    }

    private static TextBlockDocument createInterpretationDocument(IAcronymProvider provider, IntegerList interpretationCodes)
    {
        TextBlockDocument textBlockDocument = new TextBlockDocument();
        // Texts are looked up for the JVM default locale, not for a locale the caller chooses.
        Map<Integer, String> textBlockMap = provider.getTextBlockMap(Locale.getDefault());
        StringBuilder documentText = new StringBuilder(255);
        // The text is built as an HTML fragment with one acronym element per code, each tagged
        // with the provider's domain id and the code.
        documentText.append("<html><body>");
        for (int index = 0; index < interpretationCodes.size(); index++)
        {
            int interpretationCode = interpretationCodes.get(index);
            String itemText = textBlockMap.get(interpretationCode);
            // An unknown code still produces a text block: the error is logged and a translated
            // placeholder text is formatted with the code, so every code keeps an acronym element
            // in the text.
            if (itemText == null)
            {
                LOG.error("Interpretation code not found: {}", interpretationCode);
                String message = I18N.translate(InterpretationUtils.class, "InterpretationUtils.UnknownInterpretationCode.Text");
                itemText = MessageFormat.format(message, interpretationCode);
            }
            // Add the info of the textblock (belong to a specific ecg report) to a new reference object
            TextBlockRef textBlockRef = new TextBlockRef();
            textBlockRef.setDomainId(provider.getDomainId());
            // The code is stored as its decimal string, which getCodes parses back when the
            // category is identified.
            textBlockRef.setAcronymId(String.valueOf(interpretationCode));
            textBlockDocument.addTextBlockRef(textBlockRef);

            // Add text to string representation
            documentText.append("<acronym domainId=\"").append(provider.getDomainId()).append("\" id =\"")
                        .append(interpretationCode).append("\">");
            documentText.append(itemText);
            documentText.append("</acronym>\n");
        }
        documentText.append("</body></html>");
        textBlockDocument.setText(documentText.toString());
        return textBlockDocument;
    }

    /**
     * Orders refs by domain id and then by acronym id, both compared as strings. The order is
     * lexical, so "10" sorts before "9", which is enough for matching because both sides are
     * sorted the same way.
     */
    private static class TextBlockSorter implements Comparator<TextBlockRef>, Serializable
    {
        @Override
        public int compare(TextBlockRef o1, TextBlockRef o2)
        {
            int domainCompare = o1.getDomainId().compareTo(o2.getDomainId());
            if (domainCompare == 0)
            {
                return o1.getAcronymId().compareTo(o2.getAcronymId());
            }
            return domainCompare;
        }
    }
}
