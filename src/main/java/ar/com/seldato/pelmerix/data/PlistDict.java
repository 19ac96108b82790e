package ar.com.seldato.pelmerix.data;

import ar.com.seldato.pelmerix.xml.Parseable;

import org.simpleframework.xml.Root;

/**
 * One <dict> entry of a Plist.
 */
@Root(name="dict", strict=false)
public class PlistDict implements Parseable
{
}
