/*
 * Maps numeric test result codes to constants and back, where code 0 is Error and 1 is Ok; fromId
 * resolves a code by a linear scan.
 */
package ch.schiller.ecg.pdms.model.event.rescue.enums;

import java.util.NoSuchElementException;

public enum ETestResult {
    Error(0),
    Ok(1),
    SPARE_02(2),
    SPARE_03(3),
    SPARE_04(4),
    SPARE_05(5),
    SPARE_06(6);

    private final short id;

    ETestResult(int id) {
        this.id = (short) id;
    }

    public short getId() {
        return id;
    }

    public static ETestResult fromId(final short id) {
        for(final ETestResult testResult : values()) {
            if(testResult.getId() == id) {
                return testResult;
            }
        }
        // Any code outside 0 to 6 ends here.
        throw new NoSuchElementException("Undefined test result for ID " + id);
    }
}
