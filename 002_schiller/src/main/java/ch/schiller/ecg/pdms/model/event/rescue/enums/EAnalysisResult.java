/*
 * Maps ids 0 to 7 to analysis outcomes: 0 is no fibrillation, 1 fibrillation, 2 asystole, and 3 to
 * 7 are spare. fromId scans the constants and throws NoSuchElementException for any id beyond that
 * range.
 */
package ch.schiller.ecg.pdms.model.event.rescue.enums;

import java.util.NoSuchElementException;

public enum EAnalysisResult {
    NoFibrillation(0),
    Fibrillation(1),
    Asystole(2),
    SPARE_03(3),
    SPARE_04(4),
    SPARE_05(5),
    SPARE_06(6),
    SPARE_07(7);

    private final short id;
    
    EAnalysisResult(int id) {
        this.id = (short) id;
    }
    
    public short getId() {
        return id;
    }

    public static EAnalysisResult fromId(short id) {
        for (EAnalysisResult result : EAnalysisResult.values()) {
            if (result.getId() == id) {
                return result;
            }
        }
        throw new NoSuchElementException("Undefined analysis result for ID " + id);
    }
}
