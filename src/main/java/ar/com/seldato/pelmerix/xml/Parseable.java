package ar.com.seldato.pelmerix.xml;

/**
 * This is a "ghost" interface to represent
 * an object that can be parsed for reflections
 * purposes. 
 *
 */

public interface Parseable {

}
