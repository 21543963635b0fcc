/*
 * Implementers supply a per-locale map from int ids to text and a MIME type; the default methods
 * derive the domain id from that type and wrap a single map lookup in an Optional.
 */
package ch.schiller.ecg.pdms.model;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public interface IAcronymProvider {

    Map<Integer, String> getTextBlockMap(Locale locale);

    ETextblockDocumentMimeType getMimeType();

    default String getDomainId() {
        return this.getMimeType().getDomainId();
    }

    default Optional<String> getAcronymText(int id, Locale locale) {
        String text = this.getTextBlockMap(locale).get(id);
        return Optional.ofNullable(text);
    }
}
