CREATE TABLE fasl (f_id INTEGER PRIMARY KEY, f_title TEXT, f_order INTEGER);
CREATE TABLE madah (m_id INTEGER PRIMARY KEY, m_title TEXT, m_file TEXT, m_order INTEGER);
CREATE TABLE doa (d_id INTEGER PRIMARY KEY, d_title TEXT, d_shortTitke TEXT,
  d_m1 INTEGER, d_m2 INTEGER, d_m3 INTEGER, d_m4 INTEGER, d_m5 INTEGER, d_m6 INTEGER, d_m7 INTEGER, d_m8 INTEGER, d_m9 INTEGER, d_m10 INTEGER, d_m11 INTEGER, d_m12 INTEGER, d_m13 INTEGER, d_m14 INTEGER, d_m15 INTEGER,
  d_file1 TEXT, d_file2 TEXT, d_file3 TEXT, d_file4 TEXT, d_file5 TEXT, d_file6 TEXT, d_file7 TEXT, d_file8 TEXT, d_file9 TEXT, d_file10 TEXT, d_file11 TEXT, d_file12 TEXT, d_file13 TEXT, d_file14 TEXT, d_file15 TEXT,
  d_size1 INTEGER, d_size2 INTEGER, d_size3 INTEGER, d_size4 INTEGER, d_size5 INTEGER, d_size6 INTEGER, d_size7 INTEGER, d_size8 INTEGER, d_size9 INTEGER, d_size10 INTEGER, d_size11 INTEGER, d_size12 INTEGER, d_size13 INTEGER, d_size14 INTEGER, d_size15 INTEGER);
CREATE TABLE fasl_doa (f_id INTEGER, d_id INTEGER, fd_order INTEGER);
CREATE TABLE text (t_id INTEGER PRIMARY KEY, d_id INTEGER, t_row INTEGER, t_page INTEGER, t_text TEXT,
  t_serch TEXT, t_translate TEXT, t_mainText INTEGER, t_hasText INTEGER,
  t_time1 INTEGER, t_time2 INTEGER, t_time3 INTEGER, t_time4 INTEGER, t_time5 INTEGER, t_time6 INTEGER, t_time7 INTEGER, t_time8 INTEGER, t_time9 INTEGER, t_time10 INTEGER, t_time11 INTEGER, t_time12 INTEGER, t_time13 INTEGER, t_time14 INTEGER, t_time15 INTEGER);
CREATE TABLE IF NOT EXISTS favorite (fav_id INTEGER PRIMARY KEY);
INSERT INTO fasl VALUES
(1, 'ادعیه', 1),
(2, 'زیارات', 2),
(3, 'اعمال ماه‌ها', 3),
(4, 'اعمال روزهای هفته', 4),
(5, 'تعقیبات نماز', 5),
(6, 'مناجات', 6),
(7, 'اذكار', 7),
(8, 'نمازها', 8),
(9, 'آداب شب و روز', 9);
INSERT INTO madah VALUES
(1, 'حسن احمدی', 'madah1', 1),
(2, 'محمد رضایی', 'madah2', 2),
(3, 'علی مرادی', 'madah3', 3);
INSERT INTO doa (d_id, d_title, d_shortTitke, d_m1, d_file1, d_size1, d_m2, d_file2, d_size2, d_m3, d_file3, d_size3)
VALUES (1, 'دعای صبحگاهی', 'صبحگاهی', 1, 'd1m1', 1296, 2, 'd1m2', 1008, 3, 'd1m3', 1152);
INSERT INTO doa (d_id, d_title, d_shortTitke, d_m1, d_file1, d_size1, d_m2, d_file2, d_size2)
VALUES (8, 'دعای شامگاهی', 'شامگاهی', 1, 'd8m1', 432, 2, 'd8m2', 336);
INSERT INTO doa (d_id, d_title, d_shortTitke, d_m1, d_file1, d_size1, d_m2, d_file2, d_size2)
VALUES (26, 'مناجات با اسماء الهی', 'اسماء', 2, 'd26m2', 1120, 3, 'd26m3', 1280);
INSERT INTO doa (d_id, d_title, d_shortTitke, d_m1, d_file1, d_size1, d_m2, d_file2, d_size2)
VALUES (132, 'زیارت‌نامه كوتاه', 'زیارت كوتاه', 1, 'd132m1', 432, 3, 'd132m3', 384);
INSERT INTO doa (d_id, d_title, d_shortTitke, d_m1, d_file1, d_size1)
VALUES (40, 'دعای آغاز ماه', 'آغاز ماه', 1, 'd40m1', 432);
INSERT INTO doa (d_id, d_title, d_shortTitke, d_m1, d_file1, d_size1)
VALUES (55, 'دعای روز جمعه', 'روز جمعه', 2, 'd55m2', 336);
INSERT INTO doa (d_id, d_title, d_shortTitke, d_m1, d_file1, d_size1, d_m2, d_file2, d_size2)
VALUES (60, 'تعقیب نماز صبح', 'تعقیب صبح', 3, 'd60m3', 384, 1, 'd60m1', 432);
INSERT INTO doa (d_id, d_title, d_shortTitke, d_m1, d_file1, d_size1, d_m2, d_file2, d_size2)
VALUES (70, 'ذكر تسبیح', 'تسبیح', 1, 'd70m1', 432, 2, 'd70m2', 336);
INSERT INTO doa (d_id, d_title, d_shortTitke, d_m1, d_file1, d_size1)
VALUES (90, 'دعای نماز شب', 'نماز شب', 3, 'd90m3', 384);
INSERT INTO fasl_doa VALUES
(1, 1, 1),
(1, 8, 2),
(2, 132, 1),
(3, 40, 1),
(4, 55, 1),
(5, 60, 1),
(6, 26, 1),
(7, 70, 1),
(8, 90, 1),
(9, 8, 1);
INSERT INTO text (t_id, d_id, t_row, t_page, t_text, t_serch, t_translate, t_mainText, t_hasText, t_time1, t_time2, t_time3) VALUES
(1, 1, 1, 1, 'بِسْمِ اللَّهِ الرَّحْمَنِ الرَّحِيمِ', 'بسم الله الرحمن الرحیم', 'به نام خداوند بخشنده مهربان', 0, 1, 0, 0, 0),
(2, 1, 2, 1, 'اَلْحَمْدُ لِلَّهِ الَّذِي أَصْبَحْنَا فِي عَافِيَتِهِ', 'الحمد لله الذی أصبحنا فی عافیته', 'سپاس خدای را كه در عافیتش به صبح رسیدیم', 0, 1, 9, 7, 8),
(3, 1, 3, 1, 'اَللَّهُمَّ اجْعَلْ يَوْمَنَا هَذَا يَوْمَ خَيْرٍ وَ بَرَكَةٍ', 'اللهم اجعل یومنا هذا یوم خیر و بركة', 'خدایا امروز ما را روز خیر و بركت قرار ده', 0, 1, 18, 14, 16),
(4, 1, 4, 1, '', '', 'سپس سه مرتبه بگو:', 1, 0, NULL, NULL, NULL),
(5, 1, 5, 1, 'سُبْحَانَ اللَّهِ وَ الْحَمْدُ لِلَّهِ وَ لَا إِلَهَ إِلَّا اللَّهُ وَ اللَّهُ أَكْبَرُ', 'سبحان الله و الحمد لله و لا إله إلا الله و الله أكبر', 'پاك است خدا و سپاس خدای را و معبودی جز خدا نیست و خدا بزرگتر است', 0, 1, 27, 21, 24),
(6, 1, 6, 1, 'اَللَّهُمَّ صَلِّ عَلَى مُحَمَّدٍ وَ آلِ مُحَمَّدٍ', 'اللهم صل علی محمد و آل محمد', 'خدایا بر محمد و خاندان محمد درود فرست', 0, 1, 36, 28, 32),
(7, 1, 7, 2, 'اَللَّهُمَّ افْتَحْ لَنَا أَبْوَابَ رَحْمَتِكَ', 'اللهم افتح لنا أبواب رحمتك', 'خدایا درهای رحمتت را بر ما بگشا', 0, 1, 45, 35, 40),
(8, 1, 8, 2, 'وَ ارْزُقْنَا مِنْ فَضْلِكَ الْوَاسِعِ', 'و ارزقنا من فضلك الواسع', 'و از فضل گسترده‌ات روزی‌مان ده', 0, 1, 54, 42, 48),
(9, 1, 9, 2, 'وَ احْفَظْنَا فِي يَوْمِنَا هَذَا مِنْ كُلِّ سُوءٍ', 'و احفظنا فی یومنا هذا من كل سوء', 'و ما را در این روز از هر بدی نگاه دار', 0, 1, 63, 49, 56),
(10, 1, 10, 2, 'بِرَحْمَتِكَ يَا أَرْحَمَ الرَّاحِمِينَ', 'برحمتك یا أرحم الراحمین', 'به رحمتت ای مهربان‌ترین مهربانان', 0, 1, 72, 56, 64);
INSERT INTO text (t_id, d_id, t_row, t_page, t_text, t_serch, t_translate, t_mainText, t_hasText, t_time1, t_time2) VALUES
(11, 8, 1, 1, 'بسم الله الرحمن الرحيم', 'بسم الله الرحمن الرحیم', 'به نام خداوند بخشنده مهربان', 0, 1, 0, 0),
(12, 8, 2, 1, 'اللهم بك امسينا وبك نحيا', 'اللهم بك امسینا وبك نحیا', 'خدایا با تو شب كردیم و با تو زنده‌ایم', 0, 1, 9, 7),
(13, 8, 3, 1, 'واليك المصير يا الله', 'والیك المصیر یا الله', 'و بازگشت به سوی توست ای خدا', 0, 1, 18, 14);
INSERT INTO text (t_id, d_id, t_row, t_page, t_text, t_serch, t_translate, t_mainText, t_hasText, t_time1, t_time2) VALUES
(14, 26, 1, 1, 'يا الله يا رحمن', 'یا الله یا رحمن', 'ای خدا ای بخشنده', 0, 1, 0, 0),
(15, 26, 2, 1, 'ارحمنا برحمتك', 'ارحمنا برحمتك', 'به رحمتت بر ما رحم كن', 0, 1, 7, 8),
(16, 26, 3, 1, 'يا رحيم يا كريم', 'یا رحیم یا كریم', 'ای مهربان ای بزرگوار', 0, 1, 14, 16),
(17, 26, 4, 1, 'اغفر لنا ذنوبنا', 'اغفر لنا ذنوبنا', 'گناهان ما را بیامرز', 0, 1, 21, 24),
(18, 26, 5, 1, 'يا غفور يا ودود', 'یا غفور یا ودود', 'ای آمرزنده ای دوستدار', 0, 1, 28, 32),
(19, 26, 6, 1, 'تب علينا انك انت التواب', 'تب علینا انك انت التواب', 'توبه ما را بپذیر كه تو توبه‌پذیری', 0, 1, 35, 40),
(20, 26, 7, 2, 'يا سميع يا بصير', 'یا سمیع یا بصیر', 'ای شنوا ای بینا', 0, 1, 42, 48),
(21, 26, 8, 2, 'استجب دعاءنا يا الله', 'استجب دعاءنا یا الله', 'دعای ما را اجابت كن ای خدا', 0, 1, 49, 56),
(22, 26, 9, 2, 'يا حي يا قيوم', 'یا حی یا قیوم', 'ای زنده ای پاینده', 0, 1, 56, 64),
(23, 26, 10, 2, 'صل على محمد وآل محمد', 'صل علی محمد وآل محمد', 'بر محمد و خاندان محمد درود فرست', 0, 1, 63, 72);
INSERT INTO text (t_id, d_id, t_row, t_page, t_text, t_serch, t_translate, t_mainText, t_hasText, t_time1, t_time2) VALUES
(24, 132, 1, 1, 'السلام عليك يا ولي الله', 'السلام علیك یا ولی الله', 'سلام بر تو ای دوست خدا', 0, 1, 0, 0),
(25, 132, 2, 1, 'السلام عليك ورحمة الله وبركاته', 'السلام علیك ورحمة الله وبركاته', 'سلام و رحمت و بركات خدا بر تو', 0, 1, 9, 8),
(26, 132, 3, 1, 'اشهد انك عبد الله الصالح', 'اشهد انك عبد الله الصالح', 'گواهی می‌دهم كه تو بنده شایسته خدایی', 0, 1, 18, 16);
INSERT INTO text (t_id, d_id, t_row, t_page, t_text, t_serch, t_translate, t_mainText, t_hasText, t_time1) VALUES
(27, 40, 1, 1, 'الله اكبر الله اكبر', 'الله اكبر الله اكبر', 'خدا بزرگتر است خدا بزرگتر است', 0, 1, 0),
(28, 40, 2, 1, 'اللهم اجعل هذا الشهر مباركا علينا', 'اللهم اجعل هذا الشهر مباركا علینا', 'خدایا این ماه را بر ما مبارك گردان', 0, 1, 9),
(29, 40, 3, 1, 'وارزقنا خيره واصرف عنا شره', 'وارزقنا خیره واصرف عنا شره', 'خیرش را روزی ما كن و شرش را از ما بگردان', 0, 1, 18);
INSERT INTO text (t_id, d_id, t_row, t_page, t_text, t_serch, t_translate, t_mainText, t_hasText, t_time1) VALUES
(30, 55, 1, 1, 'الحمد لله الذي جعل الجمعة عيدا', 'الحمد لله الذی جعل الجمعة عیدا', 'سپاس خدای را كه جمعه را عید قرار داد', 0, 1, 0),
(31, 55, 2, 1, 'اللهم صل على محمد وآل محمد', 'اللهم صل علی محمد وآل محمد', 'خدایا بر محمد و خاندان محمد درود فرست', 0, 1, 7),
(32, 55, 3, 1, 'وعجل فرجهم يا الله', 'وعجل فرجهم یا الله', 'و گشایش كارشان را نزدیك كن ای خدا', 0, 1, 14);
INSERT INTO text (t_id, d_id, t_row, t_page, t_text, t_serch, t_translate, t_mainText, t_hasText, t_time1, t_time2) VALUES
(33, 60, 1, 1, 'لا اله الا الله وحده لا شريك له', 'لا اله الا الله وحده لا شریك له', 'معبودی جز خدای یگانه نیست و شریكی ندارد', 0, 1, 0, 0),
(34, 60, 2, 1, 'له الملك وله الحمد', 'له الملك وله الحمد', 'فرمانروایی و ستایش از آن اوست', 0, 1, 8, 9),
(35, 60, 3, 1, 'وهو على كل شيء قدير', 'وهو علی كل شیء قدیر', 'و او بر هر چیزی تواناست', 0, 1, 16, 18);
INSERT INTO text (t_id, d_id, t_row, t_page, t_text, t_serch, t_translate, t_mainText, t_hasText, t_time1, t_time2) VALUES
(36, 70, 1, 1, 'سبحان الله', 'سبحان الله', 'پاك است خدا', 0, 1, 0, 0),
(37, 70, 2, 1, 'والحمد لله', 'والحمد لله', 'و سپاس از آن خداست', 0, 1, 9, 7),
(38, 70, 3, 1, 'ولا اله الا الله والله اكبر', 'ولا اله الا الله والله اكبر', 'و معبودی جز خدا نیست و خدا بزرگتر است', 0, 1, 18, 14);
INSERT INTO text (t_id, d_id, t_row, t_page, t_text, t_serch, t_translate, t_mainText, t_hasText, t_time1) VALUES
(39, 90, 1, 1, 'اللهم اني اسالك من فضلك', 'اللهم انی اسالك من فضلك', 'خدایا از فضلت از تو می‌خواهم', 0, 1, 0),
(40, 90, 2, 1, 'ربنا آتنا في الدنيا حسنة', 'ربنا آتنا فی الدنیا حسنة', 'پروردگارا در دنیا به ما نیكی عطا كن', 0, 1, 8),
(41, 90, 3, 1, 'وفي الآخرة حسنة وقنا عذاب النار', 'وفی الآخرة حسنة وقنا عذاب النار', 'و در آخرت نیز نیكی ده و ما را از عذاب آتش نگاه دار', 0, 1, 16);
