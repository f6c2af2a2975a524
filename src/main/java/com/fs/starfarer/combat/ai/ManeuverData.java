/*
 * Groups a five-value enum of movement modes with two plain holders: one pairs a mode with a float
 * weight, the other keeps eight float tuning values for following, giving up, circling and
 * side-keeping.
 */
package com.fs.starfarer.combat.ai;

public class ManeuverData
{
    public enum ManeuverType
    {
        FLEE,
        STRAFE,
        HOVER,
        BACK_AWAY,
        PURSUE
    }

    public static class ManeuverState
    {
        private ManeuverType maneuverType;
        private float weight;
    }

    public static class ManeuverConfig
    {
        private float followDistance;
        private float followSpeedThreshold;
        private float followAngleThreshold;
        private float giveUpThreshold;
        private float circleDistanceFactor;
        private float circleSpeed;
        private float keepSideThreshold;
        private float keepSidePredictionTime;
    }

}
