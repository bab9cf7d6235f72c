// Stand-in for Maven's ArtifactVersion: a mod's version (only its text is used).
package org.apache.maven.artifact.versioning;

/**
 * Empty, unlike Maven's, which declares version part getters and comparison.
 */
public interface ArtifactVersion {
}
