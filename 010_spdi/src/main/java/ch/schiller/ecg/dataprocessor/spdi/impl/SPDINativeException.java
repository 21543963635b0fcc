/*
 * Carries the SPDI return code of a failed native call alongside its message.
 */
package ch.schiller.ecg.dataprocessor.spdi.impl;

import ch.schiller.ecg.dataprocessor.spdi.model.ESPDIReturnCode;
import ch.schiller.ecg.dataprocessor.spi.DataProcessorException;

public class SPDINativeException extends DataProcessorException {
    private final ESPDIReturnCode returnCode;

    public SPDINativeException(String message, ESPDIReturnCode returnCode) {
        super(message);
        this.returnCode = returnCode;
    }

    /**
     * Appends the numeric code and its text on a new line, giving "Error while calling SPDI", then
     * "ErrorCode: " with the code and its text in parentheses.
     */
    @Override
    public String getMessage() {
        StringBuilder errorMsg = new StringBuilder(super.getMessage());
        errorMsg.append("\nErrorCode: ").append(this.returnCode.getCode());
        errorMsg.append(" (").append(this.returnCode.getAsString()).append(')');
        return errorMsg.toString();
    }
}
