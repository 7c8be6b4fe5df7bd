void lamemp3_stand_in(void) {}
