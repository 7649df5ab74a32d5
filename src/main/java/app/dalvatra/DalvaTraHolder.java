/*
 * Creates the single shared DalvaTraManager when this class initializes.
 */
package app.dalvatra;

public abstract class DalvaTraHolder
{
	public static final DalvaTraManager dalvaTra;
	
	static {
		dalvaTra = new DalvaTraManager();
	}
}
