package com.mividor.serialization.jdom;

import com.mividor.serialization.SerializingStrategy;

import java.io.IOException;

import org.jdom.Element;

/**
 * Describes a JDOM serializing strategy
 */
public interface JDomSerializingStrategy<T> extends SerializingStrategy<T, Element, Element, IOException> {
}
