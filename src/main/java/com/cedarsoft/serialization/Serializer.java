package com.cedarsoft.serialization;

import com.cedarsoft.Version;
import com.cedarsoft.VersionException;
import com.cedarsoft.VersionRange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Stream-based serializer for objects of type T. getFormatVersion is the version written;
 * getFormatVersionRange is the set of versions deserialize accepts, and unsupported ones raise
 * VersionException.
 */
public interface Serializer<T> {
  /**
   * Serializes the given object to the output stream
   *
   * @param object the object
   * @param out    the output stream
   * @throws IOException unexpected IO exception occured
   */
  void serialize(@NotNull T object, @NotNull OutputStream out) throws IOException;

  /**
   * Deserializes the object from a stream
   *
   * @param source the source stream
   * @return the object
   *
   * @throws IOException      unexpected IO exception occured
   * @throws VersionException if the source format is not supported
   */
  @NotNull
  T deserialize(@NotNull InputStream source) throws IOException, VersionException;

  /**
   * The format version of the serializer
   *
   * @return the format version
   */
  @NotNull
  Version getFormatVersion();

  /**
   * The supported format versions
   *
   * @return the format versions
   */
  @NotNull
  VersionRange getFormatVersionRange();

}
