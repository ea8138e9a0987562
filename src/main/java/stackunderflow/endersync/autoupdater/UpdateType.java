/*
 * Kinds of version jump that AutoUpdater.updateAvailable reports, least to most significant.
 */
package stackunderflow.endersync.autoupdater;

public enum UpdateType {

    HOTFIX, FEATURE, RELEASE;

}
