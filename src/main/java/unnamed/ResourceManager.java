/*
 * Holds up to five named resource pools, each a Hashtable filled from a text list by a background
 * thread. loadPool starts the loader and waits for it to finish. The loader reads a count, then
 * for each resource a name, a type with optional parameters and a file name; it builds the image,
 * sprite sheet or audio object and adds it with addResource. Progress and failures go to the
 * requesting SplashScreen through onResourceLoaded, with -1 as the progress on failure. Resources
 * are then read with getResource or listed with resourceKeys by pool id.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class ResourceManager
{

	private Hashtable pools[];
	private boolean poolLoaded[] = new boolean[5];
	/**
	 * Pool ids not yet used, 0 to 4 in order; startLoading takes and removes the first.
	 */
	private Vector freeIds;
	private static ResourceManager instance = null;

	private ResourceManager()
	{
		int poolsCount = 5;
		pools = new Hashtable[poolsCount];
		freeIds = new Vector(poolsCount);
		for(short i = 0; i < poolsCount; i++)
		{
			poolLoaded[i] = false;
			freeIds.addElement(new Short(i));
		}

	}

	public final void addResource(short poolId, String resourceName, Object resource)
	{
		// Rejects ids with no created pool, null names and null objects. When createResource
		// returns null, the load ends here as an exception.
		if(poolId < 0 || poolId >= pools.length || pools[poolId] == null)
			throw new RuntimeException((new StringBuffer()).append("Attempt to add resource ").append(resourceName).append(" to empty pool with id: ").append(poolId).append(".").toString());
		if(resourceName == null)
			throw new RuntimeException("ResourceName can't be null.");
		if(resource == null)
		{
			throw new RuntimeException((new StringBuffer()).append("Can't add null object. Resource name: ").append(resourceName).toString());
		} else
		{
			// put returns the earlier value for a duplicate name, which makes this throw, but by
			// then the new object has already replaced the old one.
			if(pools[poolId].put(resourceName, resource) != null)
				throw new RuntimeException((new StringBuffer()).append("Key ").append(resourceName).append(" alredy exists in pool.").toString());
			else
				return;
		}
	}

	private Thread startLoading(final SplashScreen resourcesRequester, final String poolFileName, final short progressStepPercents)
	{
		if(resourcesRequester == null)
			throw new RuntimeException("You can't pass null as resourcesRequester! How would you know what's the id of created pool?");
		try
		{
			// Once all five ids are taken, elementAt(0) throws ArrayIndexOutOfBoundsException, and
			// the catch below turns that into a failure report with pool id -1.
			final short newPoolId = ((Short)freeIds.elementAt(0)).shortValue();
			Runnable loader = new Runnable() {

				private SplashScreen requester;
				private String poolFile;
				private short step;
				private short poolId;

				// Maps the type to a loader: IMG gives an Image, and SIMPLE_SPRITE and FONT give a
				// SpriteSheet with the parameter as tile size. WAV goes to SoundManager with the
				// parameter, MIDI goes to AudioManager, and AMR and SP_MIDI become an MMAPI
				// Player. Any other type returns requester.getResult().
				private Object createResource(String resourceName, String resourceType, String fileName, String resourceParams)
				{
					if(resourceType.equals("IMG"))
					{
						try
						{
							Image image = Image.createImage(getClass().getResourceAsStream(fileName));
							return image;
						}
						catch(IOException e)
						{
							// A null here makes addResource throw, which stops loading the rest of
							// the pool.
							return null;
						}
					}
					if(resourceType.equals("SIMPLE_SPRITE"))
					{
						try
						{
							// A non-numeric parameter throws NumberFormatException, which run's
							// Exception handler reports.
							int tileSize = Integer.parseInt(resourceParams);
							Image image = Image.createImage(getClass().getResourceAsStream(fileName));
							SpriteSheet sprite = new SpriteSheet(image, tileSize);
							return sprite;
						}
						catch(IOException e)
						{
							return null;
						}
					}
					if(resourceType.equals("FONT"))
					{
						try
						{
							int fontSize = Integer.parseInt(resourceParams);
							Image image = Image.createImage(getClass().getResourceAsStream(fileName));
							SpriteSheet sprite = new SpriteSheet(image, fontSize);
							return sprite;
						}
						catch(IOException e)
						{
							return null;
						}
					}
					if(resourceType.equals("WAV") || resourceType.equals("AMR") || resourceType.equals("MIDI") || resourceType.equals("SP_MIDI"))
						try
						{
							if(resourceType.equals("WAV"))
							{
								return SoundManager.getInstance().loadSound(fileName, Integer.parseInt(resourceParams));
							}
							if(resourceType.equals("MIDI"))
							{
								return AudioManager.loadMidi(fileName);
							} else
							{
								String mimeType = "audio/sp-midi";
								if(resourceType.equals("AMR"))
									mimeType = "audio/amr";
								InputStream inStream = getClass().getResourceAsStream(fileName);
								Player audioPlayer = Manager.createPlayer(inStream, mimeType);
								// The Player is prefetched here so it is ready before the pool is
								// reported complete.
								audioPlayer.prefetch();
								audioPlayer.realize();
								return audioPlayer;
							}
						}
						catch(IOException e)
						{
							throw new RuntimeException((new StringBuffer()).append("IO Exception: ").append(e.getMessage()).toString());
						}
						catch(MediaException e)
						{
							throw new RuntimeException((new StringBuffer()).append("Media Exception: ").append(e.getMessage()).toString());
						}
					return requester.getResult();
				}

				public final void run()
				{
					LineReader reader = null;
					try
					{
						reader = new LineReader(poolFile);
						String line;
						while((line = reader.readLine()).equals("") || line.charAt(0) == '#') ;
						int resourcesCount;
						try
						{
							resourcesCount = Short.parseShort(line);
						}
						catch(NumberFormatException e)
						{
							throw new RuntimeException((new StringBuffer()).append("Wrong file format: ").append(line).append(" is not a number.").toString());
						}
						for(int i = 0; i < resourcesCount; i++)
						{
							String resourceName;
							while((resourceName = reader.readLine()).equals("") || resourceName.charAt(0) == '#') ;
							String resourceType;
							while((resourceType = reader.readLine()).equals("") || resourceType.charAt(0) == '#') ;
							String fileName = "";
							String parametersString = "";
							// A type line such as SIMPLE_SPRITE 16 splits at the first space into
							// the type and its parameters. A space with nothing after it leaves
							// the line whole.
							int pos = resourceType.indexOf(" ");
							if(pos != -1 && pos + 1 < resourceType.length())
							{
								parametersString = resourceType.substring(pos + 1);
								resourceType = resourceType.substring(0, pos);
							}
							while((fileName = reader.readLine()).equals("") || fileName.charAt(0) == '#') ;
							ResourceManager.getInstance().addResource(poolId, resourceName, createResource(resourceName, resourceType, fileName, parametersString));
							// step counts resources, not percent. With step 5 and 40 resources,
							// reports go out at items 0, 5 and 10 as 0, 12 and 25 percent, and a
							// step of -1 turns them off.
							if(step != -1 && i % step == 0)
								requester.onResourceLoaded(poolId, (short)((i * 100) / resourcesCount), null);
						}

						// Clears the pool's loaded flag, but the Hashtable stays in place, so its
						// resources remain readable; the final 100 report follows.
						ResourceManager.releasePool(ResourceManager.this, poolId);
						requester.onResourceLoaded(poolId, (short)100, null);
					}
					catch(IOException e)
					{
						requester.onResourceLoaded(poolId, (short)-1, (new StringBuffer()).append("IOException has been thrown while reading from ").append(poolFile).append(": ").append(e.getMessage()).toString());
					}
					catch(Error e)
					{
						requester.onResourceLoaded(poolId, (short)-1, (new StringBuffer()).append(e.toString()).append(": ").append(e.getMessage() != null ? e.getMessage() : "no message").toString());
					}
					catch(Exception e)
					{
						e.printStackTrace();
						requester.onResourceLoaded(poolId, (short)-1, (new StringBuffer()).append(e.toString()).append(": ").append(e.getMessage() != null ? e.getMessage() : "no message").toString());
					}
					finally
					{
						if(reader != null)
							reader.close();
					}
				}

				{
					step = 5;
					poolId = newPoolId;
					poolFile = poolFileName;
					requester = resourcesRequester;
					step = progressStepPercents;
				}
			}
;
			// The id is claimed and its empty pool created before the thread starts, so
			// addResource on the loader thread finds the pool.
			freeIds.removeElementAt(0);
			pools[newPoolId] = new Hashtable();
			poolLoaded[newPoolId] = true;
			Thread thread = new Thread(loader);
			thread.start();
			return thread;
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			resourcesRequester.onResourceLoaded((short)-1, (short)-1, "Maximum number of resources pools exceeded.");
		}
		return null;
	}

	private void loadBlocking(SplashScreen resourceRequester, String poolFileName, short progressStepPercents)
	{
		Thread thread = startLoading(resourceRequester, poolFileName, progressStepPercents);
		// With no pool id left the requester has been told (id -1), and there is no thread.
		if(thread == null)
			return;
		try
		{
			// Waits for the loader, so loadPool returns only once the pool is complete or has
			// failed.
			thread.join();
		}
		catch(InterruptedException e)
		{
			throw new RuntimeException("Resources loading thread has been interrupted!");
		}
	}

	public final void loadPool(SplashScreen resourcesRequester, String poolFileName)
	{
		// Progress is reported every 5 resources.
		loadBlocking(resourcesRequester, poolFileName, (short)5);
	}

	public static ResourceManager getInstance()
	{
		// The instance is created on the first call.
		if(instance == null)
			instance = new ResourceManager();
		return instance;
	}

	public final Object getResource(String resourceName, short poolId)
	{
		if(poolId < 0 || poolId >= pools.length || pools[poolId] == null)
			throw new RuntimeException((new StringBuffer()).append("Attempt to get resource '").append(resourceName).append("' from non-existing pool (").append(poolId).append(").").toString());
		try
		{
			// Hashtable.get throws on a null key, and a name not in the pool returns null.
			return pools[poolId].get(resourceName);
		}
		catch(NullPointerException e)
		{
			throw new RuntimeException("Specified key can't be null.");
		}
	}

	public final Enumeration resourceKeys(short poolId)
	{
		if(isPoolEmpty(poolId))
			throw new RuntimeException((new StringBuffer()).append("Attempt to access an empty pool with id: ").append(poolId).append(".").toString());
		else
			return pools[poolId].keys();
	}

	private boolean isPoolEmpty(short poolId)
	{
		if(poolId < 0 || poolId >= pools.length || pools[poolId] == null)
			return true;
		else
			return false;
	}

	private void releaseId(short poolId)
	{
		poolLoaded[poolId] = false;
	}

	public static void releasePool(ResourceManager resourceManager, short poolId)
	{
		resourceManager.releaseId(poolId);
	}
}
