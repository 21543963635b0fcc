/*
 * Names each supported patient ID system and holds a constructor reference for its format.
 * createFormat therefore hands out a new IPatientIdFormat on every call, and that format's getType
 * returns the same constant.
 */
package ch.schiller.ecg.pdms.model.idsystem;

import java.util.Objects;
import java.util.function.Supplier;

import javax.annotation.Nonnull;

/**
 * Definition of the patient id systems.
 */
public enum EPatientIdSystem {
    None(NoopPatientIdFormat::new),
    SchillerStandard(SchillerStandardPatientIdFormat::new),
    Swedish(SwedishPatientIdFormat::new),
    Danish(DanishPatientIdFormat::new),
    Finnish(FinnishPatientIdFormat::new),
    Norwegian(NorwegianPatientIdFormat::new);

    private final Supplier<? extends IPatientIdFormat> supplier;

    EPatientIdSystem(Supplier<? extends IPatientIdFormat> supplier) {
        // requireNonNull makes a missing supplier fail when the enum is initialised rather than
        // later, in createFormat.
        this.supplier = Objects.requireNonNull(supplier);
    }

    /**
     * Creates a new instance.
     *
     * @return the new instance (never null).
     */
    @Nonnull
    public IPatientIdFormat createFormat() {
        return supplier.get();
    }

}
