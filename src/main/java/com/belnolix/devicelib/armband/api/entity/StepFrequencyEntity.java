/*
 * Carries one real-time step reading, the current total steps and the step frequency, which
 * ArmBandManager builds from device data and passes to each RealTimeDataListener.
 */
package com.belnolix.devicelib.armband.api.entity;

/**
 * 实时步频实体类
 */
public class StepFrequencyEntity {

    /**
     * Package-private, so classes in this package can change the values directly as well as
     * through the setters.
     */
    int currentTotalSteps;
    int stepFrequency;

    public StepFrequencyEntity(int currentTotalSteps, int stepFrequency) {
        this.currentTotalSteps = currentTotalSteps;
        this.stepFrequency = stepFrequency;
    }

    public int getCurrentTotalSteps() {
        return currentTotalSteps;
    }

    public void setCurrentTotalSteps(int currentTotalSteps) {
        this.currentTotalSteps = currentTotalSteps;
    }

    public int getStepFrequency() {
        return stepFrequency;
    }

    public void setStepFrequency(int stepFrequency) {
        this.stepFrequency = stepFrequency;
    }

    @Override
    public String toString() {
        return "StepFrequencyEntity{" +
                "currentTotalSteps=" + currentTotalSteps +
                ", stepFrequency=" + stepFrequency +
                '}';
    }
}
