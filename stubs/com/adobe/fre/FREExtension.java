// Stand-in for the Adobe AIR runtime's FREExtension (not served by any registry): the interface
// that AIR loads a native extension through. Only the members this project uses.
package com.adobe.fre;

public interface FREExtension {

	void initialize();

	FREContext createContext(String _context_type);

	void dispose();
}
