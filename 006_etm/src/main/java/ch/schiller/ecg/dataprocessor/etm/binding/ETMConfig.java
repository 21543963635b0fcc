/*
 * Holds the settings for an ETM run as one mutable bean: sampling frequency, lead setup, advice
 * and algorithm choices, and patient data. Every field except age starts from a default, so only
 * values that differ need setting; age stays null until setAge is called. Setters store what they
 * are given without checks. createCopy builds a separate instance through the setters, and
 * toString renders the settings as text.
 */
package ch.schiller.ecg.dataprocessor.etm.binding;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.pdms.model.EGender;

import java.time.Duration;
import java.time.Period;

public final class ETMConfig {

	private SamplingFrequency samplingFrequency = SamplingFrequency.UNDEFINED;
	private ELeadConfiguration leadConfiguration = ELeadConfiguration.UNDEFINED;
	private EAdviceType adviceType = EAdviceType.Off;
    private EBodyPosition bodyPosition = EBodyPosition.Supine;
    private ELeadSystem leadSystem = ELeadSystem.Standard;
    private EACSAlgorithm acsAlgorithm = EACSAlgorithm.Default;
    private EMeasurementMode measureMode = EMeasurementMode.Standard;
    private boolean digitalis = false;
    private boolean hasPriorMIHistory = false;
    private Duration chestPainTime = Duration.ZERO;
	private Period age;
	private EGender genderType = EGender.Undefined;
	/**
	 * Height and weight default to 0. They are shorts, so values above 32767 cannot be stored
	 * unless the caller narrows them.
	 */
	private short height;
	private short weight;
	
	public Period getAge() {
		return age;
	}
	
	public void setAge(Period age) {
		this.age = age;
	}
	
	public EGender getGenderType() {
		return genderType;
	}
	
	/**
	 * Encodes gender as 1 for Male, 2 for Female and 0 otherwise, matching PS_MALE, PS_FEMALE and
	 * PS_NOT_DEFINED in ETMNativeDefines. A null genderType makes the switch throw
	 * NullPointerException.
	 */
	public short getGenderAsShort() {
		switch (genderType) {
			case Male:
				return 1;
			case Female:
				return 2;
			case Undefined:
			default:
				return 0;
		}
	}
	
	public void setGenderType(EGender genderType) {
		this.genderType = genderType;
	}
	
	public short getHeight() {
		return height;
	}
	
	public void setHeight(short height) {
		this.height = height;
	}
	
	public ELeadConfiguration getLeadConfiguration() {
		return leadConfiguration;
	}
	
	public void setLeadConfiguration(ELeadConfiguration leadConfiguration) {
		this.leadConfiguration = leadConfiguration;
	}
	
	public SamplingFrequency getSamplingFrequency() {
		return this.samplingFrequency;
	}
	
	public void setSamplingFrequency(SamplingFrequency sampleFrequ) {
		this.samplingFrequency = sampleFrequ;
	}
	
	public short getWeight() {
		return weight;
	}
	
	public void setWeight(short weight) {
		this.weight = weight;
	}
	
	public boolean hasDigitalis() {
		return digitalis;
	}
	
	public void setDigitalis(boolean digitalis) {
		this.digitalis = digitalis;
	}
	
	public EAdviceType getAdviceType() {
		return this.adviceType;
	}
	
	public void setAdviceType(EAdviceType adviceType) {
		this.adviceType = adviceType;
	}

	public boolean isHasPriorMIHistory() {
		return hasPriorMIHistory;
	}

	public void setHasPriorMIHistory(boolean hasPriorMIHistory) {
		this.hasPriorMIHistory = hasPriorMIHistory;
	}

	public Duration getChestPainTime() {
		return chestPainTime;
	}

	public void setChestPainTime(Duration chestPainTime) {
		this.chestPainTime = chestPainTime;
	}

	public EBodyPosition getBodyPosition() {
		return bodyPosition;
	}

	public void setBodyPosition(EBodyPosition bodyPosition) {
		this.bodyPosition = bodyPosition;
	}

	public ELeadSystem getLeadSystem() {
		return leadSystem;
	}

	public void setLeadSystem(ELeadSystem leadSystem) {
		this.leadSystem = leadSystem;
	}

	public EACSAlgorithm getAcsAlgorithm() {
		return acsAlgorithm;
	}

	public void setAcsAlgorithm(EACSAlgorithm acsAlgorithm) {
		this.acsAlgorithm = acsAlgorithm;
	}

	public EMeasurementMode getMeasureMode() {
		return measureMode;
	}

	public void setMeasureMode(EMeasurementMode measureMode) {
		this.measureMode = measureMode;
	}
	
	/**
	 * Every field is passed through its setter, including digitalis. The copy shares the
	 * original's Period, Duration and enum values. All of these are immutable, so later changes to
	 * one config never affect the other.
	 */
	public ETMConfig createCopy() {
		ETMConfig copy = new ETMConfig();
		copy.setAcsAlgorithm(this.acsAlgorithm);
		copy.setAdviceType(this.adviceType);
		copy.setAge(this.age);
		copy.setBodyPosition(this.bodyPosition);
		copy.setChestPainTime(this.chestPainTime);
		copy.setDigitalis(this.digitalis);
		copy.setGenderType(this.genderType);
		copy.setHasPriorMIHistory(this.hasPriorMIHistory);
		copy.setHeight(this.height);
		copy.setLeadConfiguration(this.leadConfiguration);
		copy.setLeadSystem(this.leadSystem);
		copy.setMeasureMode(this.measureMode);
		copy.setSamplingFrequency(this.samplingFrequency);
		copy.setWeight(this.weight);
		return copy;
	}
	
	@Override
	public String toString() {
		return "ETMConfig{" + "samplingFrequency=" + samplingFrequency + ", leadConfiguration=" + leadConfiguration + ", adviceType="
				+ adviceType + ", bodyPosition=" + bodyPosition + ", leadSystem=" + leadSystem + ", acsAlgorithm="
				+ acsAlgorithm + ", measureMode=" + measureMode + ", hasPriorMIHistory=" + hasPriorMIHistory
				+ ", chestPainTime=" + chestPainTime + ", age=" + age + ", genderType=" + genderType + ", height="
				+ height + ", weight=" + weight + '}';
	}
}
