-- smartBiz.sqlite: countries with their dial codes, names, flags, map positions and time zones.
-- nationDial: dial code, Korean name, English name, (unused), flag file name.
CREATE TABLE nationDial (DialNo TEXT, korean TEXT, english TEXT, etc TEXT, flagfile TEXT);
-- nationFlag: flag file name, "x,y" on the 1880x940 world map.
CREATE TABLE nationFlag (flagfile TEXT, position TEXT);
-- nationCode: "Korean(English)", dial code, flag file name, English name.
CREATE TABLE nationCode (NATION TEXT, NATION_NUM TEXT, flagfile TEXT, E_NATION TEXT);
-- timezone: Korean country name, city, offset from Seoul in hours and minutes, signed.
CREATE TABLE timezone (NATION TEXT, CITY TEXT, DIFF_HOUR TEXT, DIFF_MIN TEXT);
