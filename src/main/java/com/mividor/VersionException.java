package com.mividor;

import org.jetbrains.annotations.NotNull;

/**
 * Thrown when a format version lies outside the supported range.
 */
public class VersionException extends Exception {

  private static final long serialVersionUID = 1L;

  public VersionException(@NotNull Version version, @NotNull VersionRange supported) {
    super("Unsupported format version " + version + ", supported: " + supported);
  }
}
