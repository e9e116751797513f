package com.mividor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionTest {

  @Test
  public void versionsOrderByValue() {
    assertTrue(new Version(1, 2, 0).compareTo(new Version(1, 10, 0)) < 0);
    assertTrue(new Version(2, 0, 0).compareTo(new Version(1, 9, 9)) > 0);
    assertTrue(new Version(1, 0, 1).compareTo(new Version(1, 0, 0)) > 0);
    assertEquals(new Version(1, 2, 3), new Version(1, 2, 3));
  }

  @Test
  public void rangeIncludesItsBounds() {
    VersionRange range = new VersionRange(new Version(1, 0, 0), new Version(1, 2, 0));
    assertTrue(range.contains(new Version(1, 0, 0)));
    assertTrue(range.contains(new Version(1, 2, 0)));
    assertFalse(range.contains(new Version(0, 9, 9)));
    assertFalse(range.contains(new Version(1, 2, 1)));
  }
}
