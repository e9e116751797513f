package com.mividor;

import org.jetbrains.annotations.NotNull;

/**
 * The versions from min to max, both included.
 */
public final class VersionRange {
  @NotNull
  private final Version min;
  @NotNull
  private final Version max;

  public VersionRange(@NotNull Version min, @NotNull Version max) {
    this.min = min;
    this.max = max;
  }

  /**
   * Returns true if the given version lies within this range
   *
   * @param version the version
   * @return true iff min &lt;= version &lt;= max
   */
  public boolean contains(@NotNull Version version) {
    return min.compareTo(version) <= 0 && version.compareTo(max) <= 0;
  }

  @Override
  public String toString() {
    return "[" + min + ", " + max + "]";
  }
}
