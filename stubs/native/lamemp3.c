/* Stand-in for liblamemp3.so, the app's native LAME library: ice.caster.android.shout.Lame encodes in Java, so this only has to load. */
int lamemp3_stand_in(void) { return 0; }
