/*
 * Builds the entity tree of an annotated ECG document, piece by piece, from one Recording and the
 * visit and patient reached through it. A caller first gets the root from createRoot. It then
 * passes that root, or the Series, SequenceSet or AnnotationSet returned by earlier calls, to the
 * attach methods, which create child entities, hook them into the given parent and return the
 * parent or the new child. Samples, filter settings, markers and measurements come from the
 * ISampleList2D or measurement set passed to each call, while patient, visit and device details
 * are read from the stored Recording. Timestamps written as text are converted to the configured
 * zone and formatted with or without an offset, depending on the constructor flag.
 */
package ch.schiller.ecg.fileformat.aecg;

import ch.schiller.commons.Strings;
import ch.schiller.cro.model.ClinicalTrialSite;
import ch.schiller.cro.model.ClinicalTrialSponsor;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.fileformat.aecg.codesystem.ECodeSystem;
import ch.schiller.ecg.fileformat.aecg.codesystem.EVocabulary;
import ch.schiller.ecg.fileformat.aecg.entity.AnnotatedECG;
import ch.schiller.ecg.fileformat.aecg.entity.Annotation;
import ch.schiller.ecg.fileformat.aecg.entity.AnnotationSet;
import ch.schiller.ecg.fileformat.aecg.entity.AssignedAuthorType;
import ch.schiller.ecg.fileformat.aecg.entity.AssignedEntity;
import ch.schiller.ecg.fileformat.aecg.entity.AssignedPerson;
import ch.schiller.ecg.fileformat.aecg.entity.Author;
import ch.schiller.ecg.fileformat.aecg.entity.Boundary;
import ch.schiller.ecg.fileformat.aecg.entity.ClinicalTrial;
import ch.schiller.ecg.fileformat.aecg.entity.Code;
import ch.schiller.ecg.fileformat.aecg.entity.Component;
import ch.schiller.ecg.fileformat.aecg.entity.ComponentOf;
import ch.schiller.ecg.fileformat.aecg.entity.ControlVariable;
import ch.schiller.ecg.fileformat.aecg.entity.Definition;
import ch.schiller.ecg.fileformat.aecg.entity.Derivation;
import ch.schiller.ecg.fileformat.aecg.entity.DerivedSeries;
import ch.schiller.ecg.fileformat.aecg.entity.EAecgLead;
import ch.schiller.ecg.fileformat.aecg.entity.ECurveType;
import ch.schiller.ecg.fileformat.aecg.entity.EGlobalMarker;
import ch.schiller.ecg.fileformat.aecg.entity.EMeasurement;
import ch.schiller.ecg.fileformat.aecg.entity.ETime;
import ch.schiller.ecg.fileformat.aecg.entity.EffectiveTime;
import ch.schiller.ecg.fileformat.aecg.entity.ISeries;
import ch.schiller.ecg.fileformat.aecg.entity.Id;
import ch.schiller.ecg.fileformat.aecg.entity.Location;
import ch.schiller.ecg.fileformat.aecg.entity.ManufacturedSeriesDevice;
import ch.schiller.ecg.fileformat.aecg.entity.ManufacturerOrganization;
import ch.schiller.ecg.fileformat.aecg.entity.Name;
import ch.schiller.ecg.fileformat.aecg.entity.RepresentedAuthoringOrganization;
import ch.schiller.ecg.fileformat.aecg.entity.SecondaryPerformer;
import ch.schiller.ecg.fileformat.aecg.entity.Sequence;
import ch.schiller.ecg.fileformat.aecg.entity.SequenceSet;
import ch.schiller.ecg.fileformat.aecg.entity.Series;
import ch.schiller.ecg.fileformat.aecg.entity.SeriesAuthor;
import ch.schiller.ecg.fileformat.aecg.entity.SeriesPerformer;
import ch.schiller.ecg.fileformat.aecg.entity.SponsorOrganization;
import ch.schiller.ecg.fileformat.aecg.entity.Subject;
import ch.schiller.ecg.fileformat.aecg.entity.SubjectAssignment;
import ch.schiller.ecg.fileformat.aecg.entity.Support;
import ch.schiller.ecg.fileformat.aecg.entity.SupportingROI;
import ch.schiller.ecg.fileformat.aecg.entity.TimepointEvent;
import ch.schiller.ecg.fileformat.aecg.entity.TreatmentGroupAssignment;
import ch.schiller.ecg.fileformat.aecg.entity.TrialSite;
import ch.schiller.ecg.fileformat.aecg.entity.TrialSiteLocation;
import ch.schiller.ecg.fileformat.aecg.entity.TrialSubject;
import ch.schiller.ecg.fileformat.aecg.entity.datetime.AdapterDateTime;
import ch.schiller.ecg.fileformat.aecg.entity.datetime.DateValue;
import ch.schiller.ecg.fileformat.aecg.entity.person.EAcgScale;
import ch.schiller.ecg.fileformat.aecg.entity.person.EAecgEthnicity;
import ch.schiller.ecg.fileformat.aecg.entity.person.EAecgGender;
import ch.schiller.ecg.fileformat.aecg.entity.person.SubjectDemographicPerson;
import ch.schiller.ecg.fileformat.aecg.entity.value.CE;
import ch.schiller.ecg.fileformat.aecg.entity.value.GLIST_TS;
import ch.schiller.ecg.fileformat.aecg.entity.value.IVL_PQ;
import ch.schiller.ecg.fileformat.aecg.entity.value.IVL_TS;
import ch.schiller.ecg.fileformat.aecg.entity.value.PQ;
import ch.schiller.ecg.fileformat.aecg.entity.value.SLIST_PQ;
import ch.schiller.ecg.fileformat.aecg.entity.value.ST;
import ch.schiller.ecg.fileformat.aecg.entity.value.Value;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class AecgFactory {
    /**
     * Root for identifiers. The suffixes ".1.1", ".1.3", ".1.7" and ".1.9" are appended to it for
     * patient, visit, device and trial ids, and it is used bare for the manufacturer and the
     * device serial number.
     */
    private static final String UID_ORG_ROOT = "2.16.756.5.25";

    /**
     * Zone into which the series start time and the received time are converted before formatting;
     * the start and end times passed to EffectiveTime are handed over unconverted.
     */
    private final ZoneId timeZone;
    private final Recording recording;
    /**
     * Picks the formatter in getDateTimeFormatter, so every text timestamp this factory writes
     * either carries an offset or carries none.
     */
    private final boolean writeDatesWithTimezone;

    /**
     * Values are stored as given without checks, so a null recording only fails at the first
     * attach call that reads it.
     */
    public AecgFactory(Recording recording, ZoneId timeZoneId, boolean writeDatesWithTimezone) {
        this.recording = recording;
        this.writeDatesWithTimezone = writeDatesWithTimezone;
        this.timeZone = timeZoneId;
    }

    private DateTimeFormatter getDateTimeFormatter() {
        // Returns one of two formatters held as constants by AdapterDateTime; no formatter is
        // built per call.
        return writeDatesWithTimezone ? AdapterDateTime.FORMATTER_DATETIME_TZ : AdapterDateTime.FORMATTER_DATETIME;
    }

    public AnnotatedECG createRoot() {
        AnnotatedECG annotatedECG = new AnnotatedECG();
        annotatedECG.setCode(new Code("93000", "2.16.840.1.113883.6.12", "CPT-4"));
        // The document's effective time spans the whole recording, from its start time to its end
        // time.
        annotatedECG.setEffectiveTime(new EffectiveTime(recording.getStartTime(), recording.getEndTime()));
        return annotatedECG;
    }

    public AnnotatedECG attachVisit(AnnotatedECG annotatedECG) {
        // Replaces any existing componentOf, so calling both attachVisit and attachTrialInfo on
        // one root keeps only the tree of the later call.
        annotatedECG.setComponentOf(new ComponentOf());

        TimepointEvent timepointEvent = new TimepointEvent();
        // The visit id becomes the code value, under the visit root derived from UID_ORG_ROOT.
        timepointEvent.setCode(new Code(getVisit().getVisitId(), UID_ORG_ROOT + ".1.3"));
        timepointEvent.setEffectiveTime(new EffectiveTime(getVisit().getStartTime(), getVisit().getEndTime()));
        timepointEvent.setComponentOf(new ComponentOf());

        SubjectAssignment subjectAssignment = new SubjectAssignment();
        // The subject assignment is hooked in while still empty; it is filled afterwards through
        // the same reference.
        timepointEvent.getComponentOf().setSubjectAssignment(subjectAssignment);

        annotatedECG.getComponentOf().setTimepointEvent(timepointEvent);

        Subject subject = new Subject();
        subjectAssignment.setSubject(subject);
        TrialSubject trialSubject = new TrialSubject();
        subject.setTrialSubject(trialSubject);

        // The patient id is scoped under the patient root and read from the factory's stored
        // recording.
        trialSubject.setId(new Id(UID_ORG_ROOT + ".1.1", getPatient().getPatientId()));
        SubjectDemographicPerson subjectDemographicPerson = new SubjectDemographicPerson();
        // Writes the full last and first name, whereas the trial path in attachSubjectAssignment
        // writes only initials.
        subjectDemographicPerson.setName(new Name(getPatient().getLastname(), getPatient().getFirstname()));
        // The patient gender is mapped once to EAecgGender, and both the code value and the
        // display name come from that mapped constant.
        EAecgGender aecgGender = EAecgGender.getFromSemaGender(getPatient().getGender());
        Code genderCode = new Code(aecgGender.getName(), "2.16.840.1.113883.5.1");
        genderCode.setDisplayName(aecgGender.getDisplayName());
        subjectDemographicPerson.setAdministrativeGenderCode(genderCode);
        subjectDemographicPerson.setBirthTime(new DateValue(getPatient().getBirthdate()));
        // The race code value is the toString of the mapped ethnicity constant.
        subjectDemographicPerson.setRaceCode(
                new Code(EAecgEthnicity.getFromSemaEthnicity(getPatient().getEthnicity()).toString(),
                "2.16.840.1.113883.5.104"));
        trialSubject.setSubjectDemographicPerson(subjectDemographicPerson);

        subjectAssignment.setComponentOf(new ComponentOf());
        ClinicalTrial clinicalTrial = new ClinicalTrial();
        subjectAssignment.getComponentOf().setClinicalTrial(clinicalTrial);
        // On this path the trial carries only the root id, with no title, sponsor or site.
        clinicalTrial.setId(new Id(UID_ORG_ROOT + ".1.9"));

        return annotatedECG;
        }

    public AnnotatedECG attachTrialInfo(AnnotatedECG annotatedECG, Recording recording, ch.schiller.cro.model.ClinicalTrial trial, ClinicalTrialSite site) {
        // The given recording supplies only the visit code here and the randomization id later;
        // patient data still come from the factory's stored recording.
        TimepointEvent timepointEvent = new TimepointEvent();
        // The trial OID serves as the code system of the visit code.
        timepointEvent.setCode(new Code(recording.getVisitCode(), trial.getOID()));
        timepointEvent.setComponentOf(new ComponentOf());
        // A fresh ComponentOf wraps the timepoint event on the root. The ComponentOf set just
        // above on the event is replaced at the end of attachSubjectAssignment.
        ComponentOf componentOfTimepointEvent = new ComponentOf();
        componentOfTimepointEvent.setTimepointEvent(timepointEvent);
        annotatedECG.setComponentOf(componentOfTimepointEvent);
        attachSubjectAssignment(timepointEvent, recording, trial, site);
        return annotatedECG;
    }

    private void attachSubjectAssignment(TimepointEvent timepointEvent, Recording recording, ch.schiller.cro.model.ClinicalTrial trial, ClinicalTrialSite site) {
        // Builds the path SubjectAssignment → Subject → TrialSubject with demographics, plus the
        // trial with its sponsor and site, then hangs the assignment under the timepoint event.
        SubjectAssignment subjectAssignment = new SubjectAssignment();
        Subject subject = new Subject();
        subjectAssignment.setSubject(subject);
        TrialSubject trialSubject = new TrialSubject();
        subject.setTrialSubject(trialSubject);

        // The patient id is scoped under the trial OID instead of UID_ORG_ROOT.
        trialSubject.setId(new Id(trial.getOID(), getPatient().getPatientId()));
        SubjectDemographicPerson subjectDemographicPerson = new SubjectDemographicPerson();
        subjectDemographicPerson.setName(new Name(getPatient().getInitials()));
        EAecgGender aecgGender = EAecgGender.getFromSemaGender(getPatient().getGender());
        Code genderCode = new Code(aecgGender.getName(), "2.16.840.1.113883.5.1");
        genderCode.setDisplayName(aecgGender.getDisplayName());
        subjectDemographicPerson.setAdministrativeGenderCode(genderCode);
        subjectDemographicPerson.setBirthTime(new DateValue(getPatient().getBirthdate()));
        subjectDemographicPerson.setRaceCode(new Code(EAecgEthnicity.getFromSemaEthnicity(getPatient().getEthnicity()).toString(), "2.16.840.1.113883.5.104"));
        trialSubject.setSubjectDemographicPerson(subjectDemographicPerson);

        subjectAssignment.setComponentOf(new ComponentOf());

        // The treatment group is written only when the randomization id is not blank; otherwise
        // the assignment gets no Definition at all.
        if (Strings.isNotBlank(recording.getRandomizationId())) {
            Definition definition = new Definition();
            TreatmentGroupAssignment treatmentGroupAssignment = new TreatmentGroupAssignment();
            // The randomization id becomes the treatment group code, also under the trial OID.
            treatmentGroupAssignment.setCode(new Code(recording.getRandomizationId(), trial.getOID()));
            definition.setTreatmentGroupAssignemnt(treatmentGroupAssignment);
            subjectAssignment.setDefinition(definition);
        }

        ch.schiller.ecg.fileformat.aecg.entity.ClinicalTrial clinicalTrial = new ClinicalTrial();
        // The trial's own id goes under its OID, and the trial title is copied as is.
        clinicalTrial.setId(new Id(trial.getOID(), trial.getTrialId()));
        clinicalTrial.setTitle(trial.getTitle());
        subjectAssignment.getComponentOf().setClinicalTrial(clinicalTrial);
        // Sponsor and site are dereferenced without null checks, so the trial must carry a sponsor
        // and the caller must pass a site.
        attachTrialSponsor(clinicalTrial, trial.getSponsor());
        attachTrialSite(clinicalTrial, site);

        // Replaces the empty ComponentOf set in attachTrialInfo, so the timepoint event ends up
        // pointing at this filled assignment.
        ComponentOf subjectComponent = new ComponentOf();
        subjectComponent.setSubjectAssignment(subjectAssignment);
        timepointEvent.setComponentOf(subjectComponent);
    }

    private void attachTrialSponsor(ClinicalTrial clinicalTrial, ClinicalTrialSponsor sponsor) {
        // Nests Author → ClinicalTrialSponsor → SponsorOrganization, and the organization holds
        // the sponsor's OID and name.
        Author clinicalTrialAuthor = new Author();
        clinicalTrial.setAuthor(clinicalTrialAuthor);
        ch.schiller.ecg.fileformat.aecg.entity.ClinicalTrialSponsor clinicalTrialSponsor =
                new ch.schiller.ecg.fileformat.aecg.entity.ClinicalTrialSponsor();
        clinicalTrialAuthor.setClinicalTrialSponsor(clinicalTrialSponsor);
        SponsorOrganization organization = new SponsorOrganization();
        organization.setId(new Id(sponsor.getOID()));
        organization.setName(sponsor.getName());
        clinicalTrialSponsor.setSponsorOrganization(organization);
    }

    private void attachTrialSite(ClinicalTrial clinicalTrial, ClinicalTrialSite site) {
        // Nests Location → TrialSite → TrialSiteLocation; the site id is scoped under the site
        // OID, and the name sits on the innermost location.
        Location location = new Location();
        clinicalTrial.setLocation(location);
        TrialSite trialSite = new TrialSite();
        trialSite.setId(new Id(site.getOID(), site.getSiteId()));
        location.setTrialSite(trialSite);
        TrialSiteLocation siteLocation = new TrialSiteLocation();
        siteLocation.setName(site.getName());
        trialSite.setLocation(siteLocation);
        clinicalTrial.setLocation(location);
    }

    public Series attachSeries(AnnotatedECG annotatedECG) {
        // Each call creates a new random UUID, so exporting the same recording twice gives
        // different series ids.
        Component component = new Component();
        Series series = new Series();
        component.setSeries(series);
        series.setId(new Id(UUID.randomUUID().toString()));
        series.setCode(new Code("RHYTHM", ECodeSystem.HL7_ActCode_Vocabulary.getOid()));
        series.setEffectiveTime(new EffectiveTime(getRecording().getStartTime(), getRecording().getEndTime()));
        series.setAuthor(getAuthor());

        // Replaces the root's component, so a root holds one series; a later call discards the
        // earlier one.
        annotatedECG.setComponent(component);
        return series;
    }

    public SecondaryPerformer attachSecondaryPerformer(Series series) {
        SecondaryPerformer secondaryPerformer = new SecondaryPerformer();
        SeriesPerformer seriesPerformer = new SeriesPerformer();
        AssignedPerson assignedPerson = new AssignedPerson();
        // The performer name stays null when the recording has no acquiring technician, but the
        // performer elements are still created.
        assignedPerson.setName(getRecording().getAcquiringTechnician() == null ? null : getRecording().getAcquiringTechnician().getName());
        seriesPerformer.setAssignedPerson(assignedPerson);
        secondaryPerformer.setSeriesPerformer(seriesPerformer);

        series.setSecondaryPerformer(secondaryPerformer);
        return secondaryPerformer;
    }

    public Series attachControlVariableLowPass(Series series, ISampleList2D sampleList) {
        // Nests ControlVariable → filter ControlVariable (filter code) → Component → frequency
        // ControlVariable (cutoff code and value in Hz).
        ControlVariable controlVariable = new ControlVariable();
        ControlVariable controlVariableFilter = new ControlVariable();
        ControlVariable controlVariableFreq = new ControlVariable();
        controlVariable.setControlVariable(controlVariableFilter);
        controlVariableFilter.setCode(new Code(EVocabulary.MDC_ECG_CTL_VBL_ATTR_FILTER_LOW_PASS));
        Component componentFreq = new Component();
        componentFreq.setControlVariable(controlVariableFreq);
        controlVariableFreq.setCode(new Code(EVocabulary.MDC_ECG_CTL_VBL_ATTR_FILTER_CUTOFF_FREQ));
        // A low-pass cutoff is the upper edge of the signal bandwidth, hence the high frequency.
        // formatFrequency turns the milli-Hz value into Hz, for example 150000 into "150".
        controlVariableFreq.setValue(new PQ(formatFrequency(sampleList.getMetaData().getSignalBandwidth().getFilterHighFrequency()), "Hz"));
        controlVariableFilter.setComponent(componentFreq);
        series.addControlVariable(controlVariable);
        return series;
    }

    public Series attachControlVariableHighPass(Series series, ISampleList2D sampleList) {
        ControlVariable controlVariable = new ControlVariable();
        ControlVariable controlVariableFilter = new ControlVariable();
        ControlVariable controlVariableFreq = new ControlVariable();
        controlVariable.setControlVariable(controlVariableFilter);
        controlVariableFilter.setCode(new Code(EVocabulary.MDC_ECG_CTL_VBL_ATTR_FILTER_HIGH_PASS));
        Component componentFreq = new Component();
        componentFreq.setControlVariable(controlVariableFreq);
        controlVariableFreq.setCode(new Code(EVocabulary.MDC_ECG_CTL_VBL_ATTR_FILTER_CUTOFF_FREQ));
        // A high-pass cutoff is the lower edge of the bandwidth, hence the low frequency, for
        // example 50 milli-Hz written as "0.05".
        controlVariableFreq.setValue(new PQ(formatFrequency(sampleList.getMetaData().getSignalBandwidth().getFilterLowFrequency()), "Hz"));
        controlVariableFilter.setComponent(componentFreq);
        series.addControlVariable(controlVariable);
        return series;
    }

    public Series attachControlVariablePowerline(Series series, ISampleList2D sampleList) {
        ControlVariable controlVariable = new ControlVariable();
        ControlVariable controlVariableFilter = new ControlVariable();
        ControlVariable controlVariableFreq = new ControlVariable();
        controlVariable.setControlVariable(controlVariableFilter);
        controlVariableFilter.setCode(new Code(EVocabulary.MDC_ECG_CTL_VBL_ATTR_FILTER_NOTCH));
        Component componentFreq = new Component();
        componentFreq.setControlVariable(controlVariableFreq);
        controlVariableFreq.setCode(new Code(EVocabulary.MDC_ECG_CTL_VBL_ATTR_FILTER_NOTCH_FREQ));
        // The notch frequency goes through String.valueOf instead of formatFrequency, so the
        // number returned by getFrequency is written unchanged with unit Hz.
        controlVariableFreq.setValue(new PQ(String.valueOf(sampleList.getMetaData().getPowerlineFilter().getFrequency()), "Hz"));
        controlVariableFilter.setComponent(componentFreq);
        series.addControlVariable(controlVariable);
        return series;
    }

    public SequenceSet attachSequenceSet(ISeries series) {
        // Replaces the series' component, so a series or derived series holds one sequence set;
        // the caller adds time and lead sequences to the returned set.
        Component component = new Component();
        series.setComponent(component);
        SequenceSet sequenceSet = new SequenceSet();
        component.setSequenceSet(sequenceSet);
        return sequenceSet;
    }

    /**
     * Attaches the time component.
     * @param time absolute or relative times
     * @param sequenceSet target
     * @param sampleList samplelist
     * @return target
     */
    public SequenceSet attachComponentTime(ETime time, SequenceSet sequenceSet, ISampleList2D sampleList) {
        // The time sequence becomes one more component of the set.
        Component componentTime = new Component();
        sequenceSet.addComponent(componentTime);
        Sequence sequenceTime = new Sequence();
        componentTime.setSequence(sequenceTime);
        // The ETime constant name is written as the sequence code.
        sequenceTime.setCode(new Code(time.name(), ECodeSystem.HL7_ActCode_Vocabulary.getOid()));
        GLIST_TS ts = new GLIST_TS();
        // An absolute head is the recording start moved to the configured zone and formatted. A
        // relative head is always 0 s.
        ts.setHead(time == ETime.TIME_ABSOLUTE ? new Value(getRecording().getStartTime().withZoneSameInstant(timeZone).format(getDateTimeFormatter()))
                : new Value("0", "s"));
        // The increment is the sample duration in milliseconds as a double; for example, at 500 Hz
        // the duration is 2,000,000 ns, which becomes "2.0" ms.
        ts.setIncrement(new Value(String.valueOf(sampleList.getMetaData().getSamplingFrequency().getSampleDuration().toNanos() / 1000000d), "ms"));
        sequenceTime.setValue(ts);
        return sequenceSet;
    }

    /**
     * Attaches the leads to the target
     * @param sequenceSet target
     * @param sampleList samplelist
     * @return target
     */
    public SequenceSet attachLeads(SequenceSet sequenceSet, ISampleList2D sampleList) {
        // The position of a signal in this list is the column index used to read its samples from
        // the sample list.
        List<ISignal> signals = sampleList.getMetaData().getSignalIds();
        // Leads are written in EAecgLead declaration order, not sample-list order. Leads missing
        // from the sample list are skipped, and signals with no matching EAecgLead are never
        // written.
        for (EAecgLead aecgLead : EAecgLead.values()) {
            if (signals.contains(aecgLead.getSignal())) {
                Component componentLead = new Component();
                sequenceSet.addComponent(componentLead);
                Sequence sequenceLead = new Sequence();
                componentLead.setSequence(sequenceLead);
                sequenceLead.setCode(new Code(aecgLead.getCodeValue(), ECodeSystem.HL7_MDC_Vocabulary.getOid()));
                SLIST_PQ value = new SLIST_PQ();
                // The resolution exponent selects the scale unit, and the origin is 0 in that
                // unit.
                EAcgScale originScale = EAcgScale.getFromSemaResolution(sampleList.getMetaData().getResolution().getExponent());
                value.setOrigin(new Value("0", originScale.getUnit()));
                EAcgScale scale = EAcgScale.getFromSemaResolution(sampleList.getMetaData().getResolution().getExponent());
                // The integer factor converts the sample list's resolution into the chosen scale
                // unit and is written as the scale value.
                int scaleFactor = scale.convertFactorFrom(sampleList.getMetaData().getResolution());
                value.setScale(new Value(String.valueOf(scaleFactor), scale.getUnit()));
                // indexOf returns the column of this lead's signal, which contains has just
                // confirmed to be present.
                value.setDigits(getSamplesAsString(sampleList, signals.indexOf(aecgLead.getSignal())));
                sequenceLead.setValue(value);
            }
        }
        return sequenceSet;
    }

    private String getSamplesAsString(ISampleList2D sampleList, int signalIdx) {
        // The capacity guess of four characters per sample only sizes the buffer; longer numbers
        // simply grow it.
        StringBuilder builder = new StringBuilder(sampleList.getSampleCount() * 4);
        for (int sampleIdx = 0; sampleIdx < sampleList.getSampleCount(); sampleIdx++) {
            // Samples are separated by single spaces; for example, values 12, -3 and 7 give "12 -3
            // 7", and an empty list gives "".
            builder.append(sampleList.getValue(sampleIdx, signalIdx)).append(' ');
        }
        // drop the trailing separator
        if (builder.length() > 0) {
            builder.setLength(builder.length() - 1);
        }
        return builder.toString();
    }

    public Derivation attachDerivation(Series series) {
        // Builds a DerivedSeries with a new random UUID and the representative-beat code. It has
        // the same time span as the recording and its own Author from getAuthor.
        Derivation derivation = new Derivation();
        DerivedSeries derivedSeries = new DerivedSeries();
        derivation.setDerivedSeries(derivedSeries);
        derivedSeries.setId(new Id(UUID.randomUUID().toString()));
        derivedSeries.setCode(new Code("REPRESENTATIVE_BEAT", ECodeSystem.HL7_ActCode_Vocabulary.getOid()));
        derivedSeries.setEffectiveTime(new EffectiveTime(getRecording().getStartTime(), getRecording().getEndTime()));
        // Replaces any earlier derivation on the series.
        series.setDerivation(derivation);
        derivedSeries.setAuthor(getAuthor());
        return derivation;
    }

    public Author attachInterpretationAuthor(Interpretation interpretation) {
        // Returns null when no validator is set or the validator's name is blank, so callers must
        // handle a missing author.
        if ((interpretation.getValidatedBy() == null) || !Strings.isNotBlank(interpretation.getValidatedBy().getName())) {
            return null;
        }
        Author author = new Author();
        author.setAssignedEntity(new AssignedEntity());
        author.getAssignedEntity().setAssignedAuthorType(new AssignedAuthorType());
        author.getAssignedEntity().getAssignedAuthorType().setAssignedPerson(new AssignedPerson(interpretation.getValidatedBy().getName()));
        // The organization is added only if the institute or the department is non-blank. A blank
        // part becomes "-", so institute "Lab A" with no department gives "Lab A, -".
        if (Strings.isNotBlank(interpretation.getValidatedBy().getInstitute()) || Strings.isNotBlank(interpretation.getValidatedBy().getDepartment())) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(Strings.isNotBlank(interpretation.getValidatedBy().getInstitute()) ? interpretation.getValidatedBy().getInstitute() : "-");
            stringBuilder.append(", ");
            stringBuilder.append(Strings.isNotBlank(interpretation.getValidatedBy().getDepartment()) ? interpretation.getValidatedBy().getDepartment() : "-");
            author.getAssignedEntity().setRepresentedAuthoringOrganization(new RepresentedAuthoringOrganization(stringBuilder.toString()));
        }
        return author;
    }

    /**
     * Creates an annotation set with the global measurements.
     * @param measurementSet the measurements
     * @param curveType curve type
     * @return a new annotation set
     */
    public AnnotationSet attachGlobalAnnotations(IImmutableMeasurementSet measurementSet, ECurveType curveType) {
        AnnotationSet annotationSet = new AnnotationSet();

        // Only the measurements that EMeasurement lists for the given curve type are considered.
        for (EMeasurement supportedMeasurement : EMeasurement.getFromCurveType(curveType)) {
            // The signals are tried in order, and the first one with a measurement in the set
            // supplies the value.
            for (ISignal signal : supportedMeasurement.getSignals()) {
                Measurement measurement = measurementSet.get(signal);
                if (measurement != null) {
                    Annotation annotation = new Annotation();
                    annotation.setCode(new Code(supportedMeasurement.getVocabulary()));
                    // The measurement is converted to the resolution EMeasurement expects, and its
                    // value is written as text with that entry's unit.
                    PQ pq = new PQ(String.valueOf(measurement.convert(supportedMeasurement.getResolution()).getValue()), supportedMeasurement.getUnit());
                    annotation.setValue(pq);
                    Component component = new Component();
                    annotationSet.getComponents().add(component);
                    component.setAnnotation(annotation);
                    // The break stops after the first hit, so each supported measurement yields at
                    // most one annotation.
                    break;
                }
            }
        }
        return annotationSet;
    }

    public AnnotationSet attachMarkerAnnotations(ISampleList2D sampleList) {
        // prepare markers
        Map<EGlobalMarker, Long[]> markers = new LinkedHashMap<>();
        if (sampleList != null) {
            for (int sampleIdx = 0; sampleIdx < sampleList.getSampleCount(); sampleIdx++) {
                // Converts the sample index into a millisecond offset from the start of the sample
                // list.
                long period = sampleList.getMetaData().getSamplingFrequency().getMillisecondsForSamples(sampleIdx);
                if (sampleList.isMarkerSet(sampleIdx, EMarker.P_ONSET)) {
                    // When a marker is set on several samples, later samples overwrite earlier
                    // ones, so the last occurrence wins.
                    markers.computeIfAbsent(EGlobalMarker.P, k -> new Long[2])[0] = period;
                }
                if (sampleList.isMarkerSet(sampleIdx, EMarker.P_OFFSET)) {
                    markers.computeIfAbsent(EGlobalMarker.P, k -> new Long[2])[1] = period;
                }
                if (sampleList.isMarkerSet(sampleIdx, EMarker.QRS_ONSET)) {
                    markers.computeIfAbsent(EGlobalMarker.QRS, k -> new Long[2])[0] = period;
                }
                if (sampleList.isMarkerSet(sampleIdx, EMarker.QRS_OFFSET)) {
                    markers.computeIfAbsent(EGlobalMarker.QRS, k -> new Long[2])[1] = period;
                }
                if (sampleList.isMarkerSet(sampleIdx, EMarker.T_OFFSET)) {
                    // For T only the offset is recorded, so its onset slot stays null and its
                    // boundary has no low value.
                    markers.computeIfAbsent(EGlobalMarker.T, k -> new Long[2])[1] = period; // T offset
                }
            }
        }

        // Returns null, not an empty set, when the sample list is null or no marker was found.
        if (!markers.isEmpty()) {
            AnnotationSet annotationSet = new AnnotationSet();
            markers.entrySet().forEach(entries -> {
                Component component = new Component();
                annotationSet.getComponents().add(component);
                component.setAnnotation(createMarkerAnnotation(entries.getKey(), entries.getValue()[0], entries.getValue()[1]));
            });

            return annotationSet;
        }
        return null;
    }

    /**
     * Attaches the time when a ecg is received to the CRO.
     * @param annotationSet the set of annotations which is extended by this annotation
     * @param receivedDateTime the time when the ecg is received
     * @return annotation extended by the <code>receivedDateTime</code>.
     */
    public AnnotationSet attachReceivedTimeAnnotation(AnnotationSet annotationSet, ZonedDateTime receivedDateTime) {
        Annotation annotation = new Annotation();
        // The received time is moved to the configured zone, formatted as text and passed as the
        // only non-null argument of IVL_TS.
        annotation.setCode(new Code(EVocabulary.SCH_CRO_RECEIVED_DATETIME));
        annotation.setValue(new IVL_TS(null, new Value(receivedDateTime.withZoneSameInstant(timeZone).format(
                getDateTimeFormatter())), null));
        Component component = new Component();
        component.setAnnotation(annotation);
        annotationSet.getComponents().add(component);
        return annotationSet;
    }

    /**
     * Attaches annotations to the target
     * @param annotationSet target
     * @param vocabulary annotation to add
     * @param value annotation string value
     * @return <code>annotationSet</code>
     */
    public AnnotationSet attachAnnotations(AnnotationSet annotationSet, EVocabulary vocabulary, String value) {
        // The string is wrapped in ST unchecked, so a null or blank value is passed through as is.
        Annotation annotation = new Annotation();
        annotation.setCode(new Code(vocabulary));
        ST st = new ST(value);
        annotation.setValue(st);
        Component component = new Component();
        annotationSet.getComponents().add(component);
        component.setAnnotation(annotation);
        return annotationSet;
    }


    /* ------------ HELPER METHODS ----------------- */

    public Recording getRecording() {
        return recording;
    }

    public Visit getVisit() {
        // Returns whatever visit the recording holds, which may be null.
        return recording.getVisit();
    }

    public Patient getPatient() {
        // Requires the recording to have a visit; a null visit throws NullPointerException here.
        return recording.getVisit().getPatient();
    }

    private Author getAuthor() {
        // Builds a new Author on every call, so the series and the derived series get separate but
        // equal objects. The device id is scoped under the ".1.7" root, the serial number under
        // the bare root, and the software and manufacturer names are fixed.
        Author author = new Author();
        SeriesAuthor seriesAuthor = new SeriesAuthor();
        seriesAuthor.setId(new Id(UID_ORG_ROOT + ".1.7", getRecording().getDeviceId()));
        ManufacturedSeriesDevice manufacturedSeriesDevice = new ManufacturedSeriesDevice();
        manufacturedSeriesDevice.setId(new Id(UID_ORG_ROOT, getRecording().getDeviceSerialNr()));
        manufacturedSeriesDevice.setManufacturerModelName(getRecording().getDeviceModel());
        manufacturedSeriesDevice.setSoftwareName("SEMA3");
        seriesAuthor.setManufacturedSeriesDevice(manufacturedSeriesDevice);
        ManufacturerOrganization manufacturerOrganization = new ManufacturerOrganization();
        manufacturerOrganization.setId(new Id(UID_ORG_ROOT));
        manufacturerOrganization.setName("Example Devices Inc");
        seriesAuthor.setManufacturerOrganization(manufacturerOrganization);
        author.setSeriesAuthor(seriesAuthor);
        return author;
    }

    /**
     * 1500 --> "1.5"
     */
    private String formatFrequency(int frequencyInMilliHz) {
        // Locale.ROOT makes the decimal separator always '.', whatever the default locale of the
        // machine.
        DecimalFormat decimalFormat = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
        decimalFormat.setMaximumFractionDigits(2);
        decimalFormat.setMinimumFractionDigits(0);
        decimalFormat.setMinimumIntegerDigits(1);

        // Dividing by 1000 always terminates, so BigDecimal needs no rounding here. The format
        // then keeps at most two decimals, so 50000 gives "50" and 1234 gives "1.23".
        BigDecimal frequencyInHz = new BigDecimal(frequencyInMilliHz).divide(new BigDecimal(1000));
        return decimalFormat.format(frequencyInHz);
    }

    private Annotation createMarkerAnnotation(EGlobalMarker marker, Long low, Long high) {
        Annotation annotation = new Annotation();
        // The annotation code marks a wave component, and the value names which wave it is.
        annotation.setCode(new Code(EVocabulary.MDC_ECG_WAVC));
        annotation.setValue(new CE(marker.getVocabulary()));

        SupportingROI supportingROI = new SupportingROI();
        // The supporting region has a fixed code and one boundary, whose code declares the limits
        // as times relative to the start.
        supportingROI.setCode(new Code("ROIPS", "2.16.840.1.113883.5.4"));
        supportingROI.setComponent(new Component());
        supportingROI.getComponent().setBoundary(new Boundary());
        supportingROI.getComponent().getBoundary().setCode(new Code(ETime.TIME_RELATIVE.name(), ECodeSystem.HL7_ActCode_Vocabulary.getOid()));
        // A missing onset or offset becomes a null limit instead of a Value, so the interval may
        // be open on either side.
        IVL_PQ value = new IVL_PQ(low != null ? new Value(String.valueOf(low), marker.getUnit()) : null, high != null ? new Value(String.valueOf(high), marker.getUnit()) : null);
        supportingROI.getComponent().getBoundary().setValue(value);

        Support support = new Support();
        support.setSupportingROI(supportingROI);
        annotation.setSupport(support);

        return annotation;
    }

}
