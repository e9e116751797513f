package com.cedarsoft.serialization;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Pluggable serializer with a unique id; supports tells whether this strategy can handle the given
 * object.
 */
public interface SerializingStrategy<T, S, D, E extends Throwable> extends PluggableSerializer<T, S, D, E> {

  /**
   * Returns the unique id of this strategy
   *
   * @return the unique id for this strategy
   */
  @NotNull
  @NonNls
  String getId();

  /**
   * Returns true if this object supports serializing the object
   *
   * @param object the object
   * @return true iff this strategy is able to serialize the object
   */
  boolean supports(@NotNull Object object);

}
