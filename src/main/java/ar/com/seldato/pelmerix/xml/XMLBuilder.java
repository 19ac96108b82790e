/*
 * Writes the held Parseable object as XML, using Simple's Persister, into a file under the app's
 * private "requests" directory. The file is named by the argument to build, and getResult returns
 * it, or null before any build.
 */
package ar.com.seldato.pelmerix.xml;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class XMLBuilder<T extends Parseable> {
	private T xmlToBuild;
	private File result;
	private Context context;
	
	public XMLBuilder(T xmlToBuild, Context context) {
		this.xmlToBuild = xmlToBuild;
		this.context = context;
	}

	public void build(String folderName) {
	   Serializer serializer = new Persister();
	   File cacheDir = new ContextWrapper(context).getDir("requests", Context.MODE_PRIVATE);
	   
	   result = new File(cacheDir, folderName);
	   
	   try {
	      // Write failures are only printed, so the file may be missing or partial after build
	      // returns.
	      serializer.write(xmlToBuild, result);
	   } catch (Exception e) {
		   e.printStackTrace();
	   }
	}

	public T getXmlToBuild() {
		return xmlToBuild;
	}

	public void setXmlToBuild(T xmlToBuild) {
		this.xmlToBuild = xmlToBuild;
	}

	public File getResult() {
		return result;
	}
}
