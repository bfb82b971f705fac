-- One almanac row per day (DB.findAlmanacInfo). xi/cai: 12 two-hour slots x 3 bits, index into
-- R.array.almanac_direct, slot 子 in the highest bits; jixiong: 12 bits, slot 子 = bit 11, 1 = 凶.
CREATE TABLE almanac (date TEXT, yi TEXT, ji TEXT, chong TEXT, sha TEXT, taishen TEXT, wuxing TEXT,
  xi INTEGER, cai INTEGER, jixiong INTEGER);
INSERT INTO almanac VALUES
('20150301', '祭祀 祈福 求嗣 出行 纳财', '动土 破土 安葬 开市', '冲马(庚午)', '煞南', '厨灶碓外东南', '涧下水', 27876195097, 311466816, 1365),
('20240210', '祭祀 祈福 会亲友 纳采 嫁娶 出行', '开仓 出货财 安葬', '冲狗(戊戌)', '煞南', '占门碓外东南', '覆灯火', 16851130575, 10418727177, 2634),
('20260217', '祭祀 祈福 开光 会亲友 出行 入宅', '动土 破土 诉讼 安葬', '冲龙(丙辰)', '煞北', '仓库栖外东北', '大海水', 66089567869, 19933876242, 1209);
