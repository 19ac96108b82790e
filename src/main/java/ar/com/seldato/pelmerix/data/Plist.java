/*
 * Simple XML mapping of a root "array" element whose inline "dict" children are read into, and
 * written from, a list of PlistDict.
 */
package ar.com.seldato.pelmerix.data;

import ar.com.seldato.pelmerix.xml.Parseable;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="array")
public class Plist implements Parseable
{
	@ElementList(entry="dict", inline=true)
	private List<PlistDict> dicts;

	public List<PlistDict> getDicts()
	{
		return dicts;
	}

	public void setDicts(List<PlistDict> dicts)
	{
		this.dicts = dicts;
	}
}
