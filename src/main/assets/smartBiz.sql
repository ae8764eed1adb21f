-- smartBiz.sqlite: countries with their dial codes, names, flags, map positions and time zones.
-- nationDial: dial code, Korean name, English name, (unused), flag file name.
CREATE TABLE nationDial (DialNo TEXT, korean TEXT, english TEXT, etc TEXT, flagfile TEXT);
-- nationFlag: flag file name, "x,y" on the 1880x940 world map.
CREATE TABLE nationFlag (flagfile TEXT, position TEXT);
-- nationCode: "Korean(English)", dial code, flag file name, English name.
CREATE TABLE nationCode (NATION TEXT, NATION_NUM TEXT, flagfile TEXT, E_NATION TEXT);
-- timezone: Korean country name, city, offset from Seoul in hours and minutes, signed.
CREATE TABLE timezone (NATION TEXT, CITY TEXT, DIFF_HOUR TEXT, DIFF_MIN TEXT);
-- A few countries until the country data lands (appendix B's spelling).
INSERT INTO nationDial VALUES ('61', '호주', 'AUSTRALIA', NULL, 'australia');
INSERT INTO nationDial VALUES ('86', '중국', 'CHINA', NULL, 'china');
INSERT INTO nationDial VALUES ('33', '프랑스', 'France', NULL, 'france');
INSERT INTO nationDial VALUES ('81', '일본', 'Japan', NULL, 'japan');
INSERT INTO nationDial VALUES ('82', '한국', 'South Korea', NULL, 'south_korea');
INSERT INTO nationDial VALUES ('1', '미국', 'USA', NULL, 'usa');
INSERT INTO nationCode VALUES ('호주(AUSTRALIA)', '61', 'australia', 'AUSTRALIA');
INSERT INTO nationCode VALUES ('중국(CHINA)', '86', 'china', 'CHINA');
INSERT INTO nationCode VALUES ('프랑스(France)', '33', 'france', 'France');
INSERT INTO nationCode VALUES ('일본(Japan)', '81', 'japan', 'Japan');
INSERT INTO nationCode VALUES ('한국(South Korea)', '82', 'south_korea', 'South Korea');
INSERT INTO nationCode VALUES ('미국(USA)', '1', 'usa', 'USA');
INSERT INTO nationFlag VALUES ('australia', '1523,709');
INSERT INTO nationFlag VALUES ('china', '1375,375');
INSERT INTO nationFlag VALUES ('france', '865,318');
INSERT INTO nationFlag VALUES ('japan', '1546,373');
INSERT INTO nationFlag VALUES ('south_korea', '1493,375');
INSERT INTO nationFlag VALUES ('usa', '376,368');
INSERT INTO timezone VALUES ('호주', 'Sydney', '1', '0');
INSERT INTO timezone VALUES ('호주', '브리즈번(Brisbane)', '1', '0');
INSERT INTO timezone VALUES ('호주', '퍼스(Perth)', '-1', '0');
INSERT INTO timezone VALUES ('호주', '골드코스트(Gold Coast)', '1', '0');
INSERT INTO timezone VALUES ('호주', '캔버라(Canberra)', '1', '0');
INSERT INTO timezone VALUES ('호주', '멜버른(Melbourne)', '1', '0');
INSERT INTO timezone VALUES ('중국', '베이징(Beijing (Peking))', '-1', '0');
INSERT INTO timezone VALUES ('중국', 'Guangzhou', '-1', '0');
INSERT INTO timezone VALUES ('중국', 'Shanghai', '-1', '0');
INSERT INTO timezone VALUES ('중국', 'Tianjin', '-1', '0');
INSERT INTO timezone VALUES ('중국', 'Chongqing', '-1', '0');
INSERT INTO timezone VALUES ('중국', 'Qingdao', '-1', '0');
INSERT INTO timezone VALUES ('프랑스', '파리(Paris)', '-8', '0');
INSERT INTO timezone VALUES ('일본', '도쿄(Tokyo)', '0', '0');
INSERT INTO timezone VALUES ('한국', '서울(Seoul)', '0', '0');
INSERT INTO timezone VALUES ('미국', '시애틀(Seattle)', '-17', '0');
INSERT INTO timezone VALUES ('미국', '뉴욕(Newyork)', '-14', '0');
INSERT INTO timezone VALUES ('미국', '로스앤젤레스(Los Angeles)', '-17', '0');
INSERT INTO timezone VALUES ('미국', '필라델피아(Philadelphia)', '-14', '0');
INSERT INTO timezone VALUES ('미국', '시카고(Chicago)', '-15', '0');
INSERT INTO timezone VALUES ('미국', '애틀란타(Atlanta)', '-14', '0');
INSERT INTO timezone VALUES ('미국', '워싱턴디씨(Washington DC)', '-14', '0');
INSERT INTO timezone VALUES ('미국', '샌프란시스코(San Francisco)', '-17', '0');
INSERT INTO timezone VALUES ('미국', '덴버(Denver)', '-16', '0');
