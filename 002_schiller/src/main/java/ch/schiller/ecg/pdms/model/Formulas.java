package ch.schiller.ecg.pdms.model;

/**
 * Static body-measure and QTc formulas; the class cannot be instantiated.
 */
public final class Formulas {

    private Formulas() {
        // do nothing
    }

    /**
     * Both values must be present and strictly positive; otherwise the callers return NaN.
     */
    private static boolean isHeightAndWeightValid(Integer heightInTenthMM, Integer weightInTenthG) {
        return heightInTenthMM != null && heightInTenthMM > 0 && weightInTenthG != null && weightInTenthG > 0;
    }

    /**
     * Body mass index in kg/m², or NaN for invalid input, from height in 1/10 mm and weight in 1/10 g.
     * Example: 18000 (1.8 m) and 810000 (81 kg) give 81 / 1.8² = 25.0.
     */
    public static double calculateBMI(Integer heightInTenthMM, Integer weightInTenthG) {
        if (!isHeightAndWeightValid(heightInTenthMM, weightInTenthG)) {
            return Double.NaN;
        }
        double height = (double) heightInTenthMM / EHeight.m.getFactor();
        // weight in kg / height² in m² (kg/m²)
        double weight = (double) weightInTenthG / EWeight.kg.getFactor();
        return weight / (height * height);
    }

    /**
     * Body surface area from a power formula over height in cm and weight in g, giving NaN for
     * invalid input. The exponent on weight shrinks slightly as weight grows.
     */
    public static double calculateBSA(Integer heightInTenthMM, Integer weightInTenthG) {
        if (!isHeightAndWeightValid(heightInTenthMM, weightInTenthG)) {
            return Double.NaN;
        }
        double height = (double) heightInTenthMM / EHeight.cm.getFactor();
        double weight = (double) weightInTenthG / EWeight.g.getFactor();
        double b = 0.7285 - (0.0188 * Math.log10(weight));
        return 0.0003207 * Math.pow(height, 0.3) * Math.pow(weight, b);
    }

    // this is the du Bois and du Bois formula  for BSA in m^2
    // weight in kg, height in cm
    public static Double calculateBSADubois(Integer heightInTenthMM, Integer weightInTenthG) {
        // Only null or zero are rejected here; negative values pass through and can yield NaN.
        if ((heightInTenthMM == null || heightInTenthMM == 0) || (weightInTenthG == null || weightInTenthG == 0)) {
            return null;
        }

        // Converts height from 1/10 mm to cm (/100) and weight from 1/10 g to kg (/10000).
        // Returns a boxed value, so callers must handle null.
        return 0.007184 * Math.pow(heightInTenthMM / 100.0, 0.725) * Math.pow(weightInTenthG / 10000.0, 0.425);
    }

    // Bazett, Framingham, Hodges haben mindestens einen gleichen Wert bei einem RR-Intervall von 1000 ms, nämlich den der QT-Zeit
    public static int calculateQTcBazett(int qtTimeInMillis, double rrTimeInSeconds) {
        // Guards against division by zero and returns 0 as a sentinel. A negative RR gives NaN
        // from sqrt, which casts to 0.
        if (0.0 == rrTimeInSeconds) {
            return 0;
        }
        // Adding 0.5 before the int cast rounds half up for positive values. Example: QT 400 and
        // RR 0.64 give 400 / 0.8 = 500.
        return (int) ((qtTimeInMillis / Math.sqrt(rrTimeInSeconds)) + 0.5);
    }

    public static int calculateQTcFridericia(int qtTimeInMillis, double rrTimeInSeconds) {
        if (0.0 == rrTimeInSeconds) {
            return 0;
        }
        return (int) ((qtTimeInMillis / Math.pow(rrTimeInSeconds, 1.0 / 3)) + 0.5);
    }

    public static int calculateQTcHodges(int qtTimeInMillis, double heartRate) {
        // Example: QT 400 ms at heart rate 80 gives 400 + 1.75·20 = 435.
        return (int) (qtTimeInMillis + 1.75 * (heartRate - 60.0) + 0.5);
    }

    public static int calculateQTcFramingham(int qtTimeInMillis, double rrTimeInSeconds) {
        // The RR argument is subtracted from 1000, so this only gives sensible results when it is
        // passed in ms despite its name.
        return (int) (qtTimeInMillis + 0.154 * (1000.0 - rrTimeInSeconds) + 0.5);
    }

}
