package com.cedarsoft.serialization.jdom;

import com.cedarsoft.serialization.SerializingStrategy;

import java.io.IOException;

import org.jdom.Element;

/**
 * Describes a JDOM serializing strategy
 */
public interface JDomSerializingStrategy<T> extends SerializingStrategy<T, Element, Element, IOException> {
}
