package com.cedarsoft.serialization;

import com.cedarsoft.Version;
import com.cedarsoft.VersionException;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * A Serializer that does not use streams.
 */
public interface PluggableSerializer<T, S, D, E extends Throwable> extends Serializer<T> {

  /**
   * Serialize the given object into the target format
   *
   * @param target the target to serialize to
   * @param o      the object that shall be serialized
   */
  void serialize(@NotNull S target, @NotNull T o) throws IOException, E;

  /**
   * Deserializes the object from the given source
   *
   * @param source the source which contains the serialized content
   * @return the object that has been deserialized
   *
   * @throws IOException      unexpected IO exception occurred
   * @throws VersionException if the source format is not supported
   */
  @NotNull
  T deserialize(@NotNull D source, @NotNull Version formatVersion) throws IOException, VersionException, E;

}
