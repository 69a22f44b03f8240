// Stand-in for the Adobe AIR runtime's FREObject: an ActionScript value (String, int or Boolean)
// handed between AIR and the native functions.
package com.adobe.fre;

public class FREObject {

	private final Object value;

	private FREObject(Object _value) {
		value = _value;
	}

	/**
	 * Unlike AIR's FREObject, this stub never checks the calling thread, so
	 * FREWrongThreadException is never thrown.
	 */
	public static FREObject newObject(String _value) throws FREWrongThreadException {
		return new FREObject(_value);
	}

	public static FREObject newObject(int _value) throws FREWrongThreadException {
		return new FREObject(_value);
	}

	public static FREObject newObject(boolean _value) throws FREWrongThreadException {
		return new FREObject(_value);
	}

	public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException, IllegalStateException {
		return (String) as(String.class);
	}

	public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException, IllegalStateException {
		return (Integer) as(Integer.class);
	}

	public boolean getAsBool() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException, IllegalStateException {
		return (Boolean) as(Boolean.class);
	}

	private Object as(Class<?> _type) throws FRETypeMismatchException {
		if (value != null && !_type.isInstance(value)) {
			throw new FRETypeMismatchException();
		}
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
