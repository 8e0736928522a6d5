// Stand-in for Crossfader (com.mikepenz:crossfader): the library is not served by any registry
// reachable here. com.app.jitya only declares a field of this type and never uses it.
package com.mikepenz.crossfader;

public class Crossfader {
}
