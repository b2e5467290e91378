package app.cloud.feature;

/**
 * A feature of the SDK that the game or a module starts by its name.
 */
public interface FeatureApi {
    /**
     * FeatureManager returns true only for a name it knows.
     */
    boolean performFeature(String name);
}
