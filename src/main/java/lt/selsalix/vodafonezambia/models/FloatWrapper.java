package lt.selsalix.vodafonezambia.models;

/**
 * A mutable float shared with animations, which count it towards a target value.
 */
public class FloatWrapper {
    public float value;
}
