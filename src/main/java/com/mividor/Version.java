package com.mividor;

import org.jetbrains.annotations.NotNull;

/**
 * A version major.minor.build; versions are equal and ordered by these numbers.
 */
public final class Version implements Comparable<Version> {
  private final int major;
  private final int minor;
  private final int build;

  public Version(int major, int minor, int build) {
    this.major = major;
    this.minor = minor;
    this.build = build;
  }

  @Override
  public int compareTo(@NotNull Version o) {
    if (major != o.major) {
      return Integer.compare(major, o.major);
    }
    if (minor != o.minor) {
      return Integer.compare(minor, o.minor);
    }
    return Integer.compare(build, o.build);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Version && compareTo((Version) o) == 0;
  }

  @Override
  public int hashCode() {
    return (major * 31 + minor) * 31 + build;
  }

  @Override
  public String toString() {
    return major + "." + minor + "." + build;
  }
}
