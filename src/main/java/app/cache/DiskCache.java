/*
 * Keeps named byte arrays in an append-only data file, baseName.dat, beside a log, baseName.sig,
 * whose records hold a UTF name, an offset, a length and a remaining flag. The constructor replays
 * the log into index, which maps each name to its latest record, and into entries, which lists the
 * payloads in data-file order. A later record for a name supersedes the earlier one and counts its
 * bytes as garbage. put appends a payload and a record, and get seeks by offset and length. Once
 * garbage passes garbageLimit, compact rewrites both files with only the live payloads.
 */
package app.cache;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class DiskCache {
    /**
     * Static, so every DiskCache instance, including all CachePool shards, takes this same lock
     * for its file and state work.
     */
    private static final Object lock = new Object();
	/**
	 * Once garbageBytes rises above this 5120, put calls compact.
	 */
	private final int garbageLimit = 5120;
    /**
     * Sum of the lengths of the live entries; CachePool reads it to decide when to rotate shards.
     */
    private int size = 0;
    /**
     * Count of live entries, which sizes the array that getKeys returns.
     */
    private int entryCount = 0;
    /**
     * Maps each name to its latest record. It can also hold deletion markers with remaining 0,
     * which get treats as absent.
     */
    private HashMap index = new HashMap();
    /**
     * Lists every payload in the order its bytes sit in the data file, so compact can walk the
     * file by summing lengths. Deletion markers have length 0 and leave that walk unchanged.
     */
    private ArrayList entries = new ArrayList();
    /**
     * Bytes in the data file that belong to superseded entries; compact and reset set it back to
     * 0.
     */
    private int garbageBytes = 0;
    public final byte version;
    private final String baseName;
    private static Context context;

    /**
     * Must run before the first constructor call, because the constructor dereferences context.
     */
    public static void setContext(Context ctx) {
        context = ctx;
    }


    public DiskCache(String name, byte v) {
        version = v;

        synchronized(lock) {
            // The version is part of every file name, so stores built with another version use
            // separate files.
            baseName = name + "v" + version;
        
        	// On a first run an empty log is created; otherwise the existing log is replayed
        	// below.
        	if (!context.getFileStreamPath(baseName+".sig").exists()) {
            	FileOutputStream out = null;
        		try {
        			out = context.openFileOutput(baseName+".sig", Context.MODE_PRIVATE);
        			if (out != null) {
        				try {
        					out.close();
        				} catch (IOException ioe) {
        					ioe.printStackTrace();
        				}
        			}
        		} catch (FileNotFoundException e) {
        			e.printStackTrace();
        		} finally {
        			if (out != null) {
    					try {
    						out.close();
    					} catch (IOException e) {
    						e.printStackTrace();
    					}
        			}
        		}
        	} else {
                FileInputStream input = null;
            	try {
            		input = context.openFileInput(baseName+".sig");
            		DataInputStream in =  new DataInputStream(input);
            		// available() serves as the end-of-log test. Each record is a UTF name
            		// followed by three ints: offset, length and remaining.
            		while (input.available() > 0) {
            			String entryName = in.readUTF();
            			CacheMeta en = new CacheMeta(entryName, in.readInt(), in.readInt(), in.readInt());
                        // A repeated name supersedes the earlier record: its length becomes
                        // garbage and it stops counting as live.
                        if (index.get(entryName) != null){
                            garbageBytes += ((CacheMeta)index.get(entryName)).getLength();
                            ((CacheMeta)index.remove(entryName)).markRemoved();
                            entryCount--;
                        }
            			// A record with remaining 0 is a deletion marker: it only cancels the
            			// earlier record and is not kept.
            			if (en.getRemaining() != 0) {
                            index.put(entryName, en);
                            entryCount++;
                            size += en.getLength();
                            entries.add(en);
                        }
            		}
            	} catch (IOException ioe) {
            		ioe.printStackTrace();
            	} finally{
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
            	}
        	}
        	// An empty data file lets put open it and take its length, 0, as the first offset.
        	if (!context.getFileStreamPath(baseName+".dat").exists()) {
            	FileOutputStream out = null;
        		try {
        			out = context.openFileOutput(baseName+".dat", Context.MODE_PRIVATE);
        			if (out != null) {
        				try {
        					out.close();
        				} catch (IOException ioe) {
        					ioe.printStackTrace();
        				}
        			}
        		} catch (FileNotFoundException e) {
        			e.printStackTrace();
        		} finally {
        			if (out != null) {
    					try {
    						out.close();
    					} catch (IOException e) {
    						e.printStackTrace();
    					}
        			}
        		}
        	}
        }
    }

    // Rewrites the data file without removed entries and rebuilds the signature file.
    private void compact() throws IOException {
        // The old data file is renamed aside and the log deleted, then the live payloads are
        // copied to fresh offsets in entries order. For example, A(0,10) live, B(10,20) dead and
        // C(30,5) live become A at 0 and C at 10 in a 15-byte file.
        synchronized(lock) {
            context.getApplicationContext().getFileStreamPath(baseName + ".dat").renameTo(context.getApplicationContext().getFileStreamPath(baseName+"ondelete.dat"));
            context.getApplicationContext().getFileStreamPath(baseName+".sig" ).delete();
            index.clear();
            size = 0;
            entryCount = 0;
            garbageBytes = 0;
            FileOutputStream out = null;
        	try {
            	try {
					out = context.openFileOutput(baseName + ".dat",Context.MODE_PRIVATE);
					FileInputStream in = context.openFileInput(baseName+"ondelete.dat");
					ArrayList kept = new ArrayList();
					int nextOffset = 0;
					for (Iterator it = entries.iterator(); it.hasNext();) {
						CacheMeta entry = (CacheMeta) it.next();
						// Payloads are read in sequence from the old file. A skipped payload
						// advances the stream by its length, so the next offset still lines up.
						if (entry.getRemaining() != 0) {
							// Only records with a nonzero remaining flag are carried over, each
							// with its new offset and remaining set to 1.
							CacheMeta e = new CacheMeta(entry.getName(), nextOffset, entry.getLength(), 1);
							kept.add(e);

							index.put(e.getName(), e);

							entryCount++;
							size += entry.getLength();

							byte[] bytes = new byte[entry.getLength()];
							in.read(bytes, 0, entry.getLength());
							out.write(bytes);
							nextOffset += entry.getLength();
						} else {
							in.skip(entry.getLength());
						}
					}
					in.close();
					entries.clear();
					entries = kept;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
        	
			out = null;
        	try {
				// The log is rewritten from scratch, with one record per kept entry, in the same
				// order as the new data file.
				out = context.openFileOutput(baseName + ".sig", Context.MODE_PRIVATE);
				DataOutputStream dOut = new DataOutputStream(out);
				for (int i = 0; i < entries.size(); i++) {
					dOut.writeUTF(((CacheMeta) entries.get(i)).getName());
					dOut.writeInt(((CacheMeta) entries.get(i)).getOffset());
					dOut.writeInt(((CacheMeta) entries.get(i)).getLength());
					dOut.writeInt(1);
				}
			} catch (IOException ioe) {
	    		ioe.printStackTrace();
	    	} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
	    	}

			// The temporary copy is removed only after both files have been rewritten.
			context.getApplicationContext().getFileStreamPath(baseName+"ondelete.dat").delete();
        } finally {
        	if (out != null) {
        		try {
        			out.close();
        		} catch (IOException ioe) {
        			ioe.printStackTrace();
        		}
        	}
        }
        }
    }

    /**
     * The data file is deleted only if the log was deleted. State is cleared and empty files
     * recreated only when both deletions succeed; otherwise the in-memory state is left as it was.
     */
    public final void reset() {
        synchronized(lock) {
            boolean deleted = context.getApplicationContext().getFileStreamPath(baseName+".sig").delete();

            File dataFile = context.getApplicationContext().getFileStreamPath(baseName+".dat");

            if (deleted) {
                deleted = dataFile.delete();
            }


            if (deleted) {
                index.clear();
                entries.clear();
                size = 0;
                entryCount = 0;
                garbageBytes = 0;
                FileOutputStream out = null;
            	try {
	            	try {
						out = context.openFileOutput(baseName + ".sig", Context.MODE_PRIVATE);
						if (out != null) {
							try {
								out.close();
							} catch (IOException ioe) {
								ioe.printStackTrace();
							}
						}
					} catch (FileNotFoundException e) {
	                    e.printStackTrace();
	                } finally {
	                	if (out != null) {
	                		try {
	                			out.close();
	                		} catch (IOException ioe) {
	                			ioe.printStackTrace();
	                		}
	                	}
	                }
	                
	                out = null;
					try {
						out = context.openFileOutput(baseName + ".dat", Context.MODE_PRIVATE);
					} catch (FileNotFoundException e) {
	                    e.printStackTrace();
					} finally {
						if (out != null) {
							try {
								out.close();
							} catch (IOException ioe) {
								ioe.printStackTrace();
							}
						}
	                }
            	} finally {
            		if (out != null) {
            			try {
            				out.close();
            			} catch (IOException ioe) {
            				ioe.printStackTrace();
            			}
            		}
                }
            }
        }
    }

    public final void put(String name, byte[] data) {
        synchronized(lock) {
            CacheMeta en;
            FileInputStream in = null;
        	try {
        		in = context.openFileInput(baseName + ".dat");
	
				if (data != null) {
	            	// The data file's current length is where the appended payload will land. A
	            	// 120-byte file and 30 bytes of data give offset 120 and a 150-byte file.
	            	en = new CacheMeta(name, in.available(), data.length, 1);
				} else {
					// A deletion marker with length 0. The decrement cancels the increment below,
					// so the marker never counts as live.
					en = new CacheMeta(name, 0, 0, 0);
					entryCount--;
				}
                // A marker left in index by an earlier deletion was never counted as an entry.
                if (index.get(name) != null && ((CacheMeta)index.get(name)).getRemaining() != 0){
                    // The replaced payload stays in the data file and counts as garbage toward
                    // compaction.
                    garbageBytes += ((CacheMeta)index.get(name)).getLength();
                    ((CacheMeta)index.remove(name)).markRemoved();
                    entryCount--;
                }
	            index.put(name, en);
	            // Markers are listed too; their zero length leaves compact's sequential read
	            // unaffected.
	            entries.add(en);
	
	            entryCount++;
	            size += en.getLength();
        	} catch (IOException ioe) {
        		ioe.printStackTrace();
        		// If the data file cannot be opened, nothing is recorded or written.
        		return;
        	} finally {
        		if (in != null) {
        			try {
        				in.close();
        			} catch (IOException ioe) {
        				ioe.printStackTrace();
        			}
        		}
        	}
	
			FileOutputStream out = null;
			if (data != null) {
				try {
					// MODE_APPEND keeps the earlier payloads, so the offset taken above stays
					// valid.
					out = context.openFileOutput(baseName + ".dat", Context.MODE_PRIVATE | Context.MODE_APPEND);
					out.write(data);
				} catch (IOException ioe) {
					ioe.printStackTrace();
					// The payload is not in the data file: the record below becomes a deletion
					// marker, and the entry counts neither as live nor as bytes to skip.
					en.markRemoved();
					entries.remove(en);
					entryCount--;
					size -= en.getLength();
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException ioe) {
							ioe.printStackTrace();
						}
					}
				}
			}
			
            out = null;
        	try {
				// Log records are appended in the same order as the payloads, so a replay rebuilds
				// entries in data-file order.
				out = context.openFileOutput(baseName + ".sig", Context.MODE_PRIVATE | Context.MODE_APPEND);
				DataOutputStream dOut = new DataOutputStream(out);
	            dOut.writeUTF(en.getName());
	            dOut.writeInt(en.getOffset());
	            dOut.writeInt(en.getLength());
	            dOut.writeInt(en.getRemaining());
	        } catch (IOException ioe) {
	            ioe.printStackTrace();
	        } finally {
	        	if (out != null) {
					try {
						out.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
	        	}
	        }
	
	        if (garbageBytes > garbageLimit) {
	            try {
	                compact();
	            } catch (IOException e1) {
	                e1.printStackTrace();
	            }
	        }
        }
    }

    /**
     * Returns null for an unknown name, a deletion marker or any read error. Otherwise it skips to
     * the offset and reads length bytes.
     */
    public final byte[] get(String name) {
        byte[] bytes = null;
        synchronized(lock) {
            CacheMeta entry = (CacheMeta)index.get(name);
            if (entry != null && entry.getRemaining() != 0) {
            	FileInputStream in = null;
            	try {
					in = context.openFileInput(baseName+".dat");
					bytes = new byte[entry.getLength()];
					in.skip(entry.getOffset());
					in.read(bytes, 0, entry.getLength());
				} catch (IOException ioe) {
					ioe.printStackTrace();
					bytes = null;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException ioe) {
							ioe.printStackTrace();
						}
					}
				}
            }
        }

        return bytes;
    }

    public final int getSize() {
        return size;
    }

    /**
     * Returns the names of the live entries, in insertion order, in an array sized by entryCount.
     */
    public final String[] getKeys() {
        synchronized(lock) {
            String[] keys = new String[entryCount];
            int cur = 0;
            for (Iterator it = entries.iterator(); it.hasNext();) {
                CacheMeta entry = (CacheMeta) it.next();
                if (entry.getRemaining() != 0) {
                    keys[cur] = entry.getName();
                    cur++;
                }
            }
            return keys;
        }
    }
}
