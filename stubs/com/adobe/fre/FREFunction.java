// Stand-in for the Adobe AIR runtime's FREFunction: a native function that AIR calls by its key.
package com.adobe.fre;

public interface FREFunction {

	FREObject call(FREContext _context, FREObject[] _args);
}
