/*
 * Turns Persistable objects into bytes with ObjectCodec, stores them in one DiskCache, and decodes
 * them again on read. The writer and the reader both get store.version, so encoding and decoding
 * use the same format version. Failures go to ErrorReporter: a failed encode stores nothing, and a
 * failed decode returns null.
 */
package app.cache;

import app.data.ObjectCodec;
import app.data.Persistable;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.util.ErrorReporter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class ObjectCache {
    private final DiskCache store;
    /**
     * Passed to DiskCache, which puts it in the file names, so a different value opens separate
     * files instead of reading the existing ones.
     */
    private byte version = 28;

    public ObjectCache(String name) {
        store = new DiskCache(name, version);
    }

    public final Persistable getObject(String key){
        byte[] bytes = store.get(key);
        if (bytes != null) {
            Persistable result = null;
            ByteArrayInputStream in = null;
        	try {
	            in = new ByteArrayInputStream(bytes);
	            // Any decoding failure is reported and yields null, the same as a missing key.
	            result = ObjectCodec.read(new ObjectReader(in, store.version));
	        } catch (Exception e) {
	            ErrorReporter.report(this, e);
	            return null;
	        } finally {
	        	if (in != null) {
	        		try {
	        			in.close();
	        		} catch (IOException ioe) {
	        			ioe.printStackTrace();
	        		}
	        	}
	        }
            return result;
        }
        return null;
    }
    
    public final void putObject(String name, Persistable obj){
        byte[] record = null;
	    ByteArrayOutputStream out = null;
    	try {
	        out = new ByteArrayOutputStream();
	        ObjectWriter objOut = new ObjectWriter(out, store.version);
            ObjectCodec.write(objOut, obj);
	        out.flush();
	        record = out.toByteArray();
        } catch (Exception e) {
            ErrorReporter.report(this, e);
        } finally {
        	if (out != null) {
        		try {
        			out.close();
        		} catch (IOException ioe) {
        			ioe.printStackTrace();
        		}
        	}
        }
    	
        // A failed encoding stores nothing, leaving any earlier value under this name in place.
        if (record != null) {
        	store.put(name, record);
        }
    }

    public final String[] getKeys() {
        return store.getKeys();
    }

    @Override
    public final String toString() {
        return "CLASS{95}";
    }
}
