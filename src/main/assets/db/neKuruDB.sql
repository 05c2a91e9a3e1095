PRAGMA page_size = 1024;
PRAGMA user_version = 1;

CREATE TABLE fables (title_en TEXT, text_en TEXT, author_en TEXT, title_ru TEXT, text_ru TEXT, author_ru TEXT, image TEXT);
INSERT INTO fables VALUES
('The break', 'A man smoked whenever he was tired. One day he noticed that the cigarettes had never given him strength: they had only taken the minutes he spent on them.', '',
 'Перерыв', 'Человек курил всякий раз, когда уставал. Однажды он заметил, что сигареты ни разу не дали ему сил: они только забирали минуты, которые он на них тратил.', '', ''),
('Two neighbours', 'Two neighbours quit smoking on the same day. One counted the days he suffered, the other counted the money he saved. A month later the second one bought a bicycle.', '',
 'Два соседа', 'Два соседа бросили курить в один день. Один считал дни, которые он мучается, другой считал деньги, которые он сэкономил. Через месяц второй купил велосипед.', '', ''),
('The right moment', 'A smoker said he would quit when the right moment came. Years passed and it never came, because the right moment is always today.', '',
 'Подходящий момент', 'Курильщик говорил, что бросит, когда наступит подходящий момент. Прошли годы, а момент так и не наступил, потому что подходящий момент всегда сегодня.', '', '');

CREATE TABLE facts (title_en TEXT, text_en TEXT, author_en TEXT, title_ru TEXT, text_ru TEXT, author_ru TEXT, image TEXT);
INSERT INTO facts VALUES
('', 'Tobacco smoke contains more than 7,000 chemicals, and at least 69 of them cause cancer.', '',
 '', 'Табачный дым содержит более 7000 химических веществ, и не менее 69 из них вызывают рак.', '', ''),
('', 'Smoking causes about 80-90% of lung cancer deaths.', '',
 '', 'Курение вызывает около 80-90% смертей от рака лёгких.', '', ''),
('', 'Tobacco kills more than 8 million people a year, about 1.3 million of them non-smokers exposed to second-hand smoke.', '',
 '', 'Табак убивает более 8 миллионов человек в год, из них около 1,3 миллиона — некурящие, которые дышат чужим дымом.', '', ''),
('', 'Nicotine reaches the brain within seconds of a puff, which is why the habit forms so quickly.', '',
 '', 'Никотин попадает в мозг через несколько секунд после затяжки, поэтому привычка возникает так быстро.', '', '');

CREATE TABLE priemush (title_en TEXT, text_en TEXT, author_en TEXT, title_ru TEXT, text_ru TEXT, author_ru TEXT, image TEXT);
INSERT INTO priemush VALUES
('20 minutes', 'Heart rate and blood pressure drop.', '',
 '20 минут', 'Снижаются пульс и давление.', '', ''),
('12 hours', 'The carbon monoxide level in the blood drops to normal.', '',
 '12 часов', 'Уровень угарного газа в крови приходит в норму.', '', ''),
('2-12 weeks', 'Circulation improves and lung function increases.', '',
 '2-12 недель', 'Улучшается кровообращение и работа лёгких.', '', ''),
('1 year', 'The risk of coronary heart disease is about half that of a smoker.', '',
 '1 год', 'Риск ишемической болезни сердца вдвое ниже, чем у курильщика.', '', '');

CREATE TABLE sovets (title_en TEXT, text_en TEXT, author_en TEXT, title_ru TEXT, text_ru TEXT, author_ru TEXT, image TEXT);
INSERT INTO sovets VALUES
('Pick a date', 'Choose a quit date within the next two weeks and tell your family and friends.', '',
 'Выберите дату', 'Назначьте день отказа в ближайшие две недели и скажите о нём родным и друзьям.', '', ''),
('Know your triggers', 'Notice when you want to smoke: coffee, stress, alcohol. Plan what you will do instead.', '',
 'Знайте свои поводы', 'Заметьте, когда вам хочется курить: кофе, стресс, алкоголь. Решите заранее, что будете делать вместо этого.', '', ''),
('Wait it out', 'A craving passes in a few minutes. Drink water, breathe deeply or take a walk.', '',
 'Переждите', 'Тяга проходит за несколько минут. Выпейте воды, глубоко подышите или пройдитесь.', '', ''),
('Ask for help', 'Nicotine replacement, medicines and counselling raise the chance of success. Talk to your doctor.', '',
 'Попросите помощи', 'Никотинозаместительная терапия, лекарства и консультации повышают шансы на успех. Поговорите с врачом.', '', '');

CREATE TABLE citats (title_en TEXT, text_en TEXT, author_en TEXT, title_ru TEXT, text_ru TEXT, author_ru TEXT, image TEXT);
INSERT INTO citats VALUES
('', 'To cease smoking is the easiest thing I ever did. I ought to know because I''ve done it a thousand times.', 'Mark Twain',
 '', 'Бросить курить — самое лёгкое дело на свете. Уж я-то знаю: я бросал тысячу раз.', 'Марк Твен', ''),
('', 'A custom loathsome to the eye, hateful to the nose, harmful to the brain, dangerous to the lungs.', 'King James I',
 '', 'Обычай, отвратительный для глаз, ненавистный для носа, вредный для мозга, опасный для лёгких.', 'Король Яков I', ''),
('', 'Cigarette smoking is the chief, single, avoidable cause of death in our society and the most important public health issue of our time.', 'C. Everett Koop',
 '', 'Курение — главная предотвратимая причина смерти в нашем обществе и самая важная проблема здравоохранения нашего времени.', 'Чарльз Эверетт Куп', '');

CREATE TABLE history (title_en TEXT, text_en TEXT, author_en TEXT, title_ru TEXT, text_ru TEXT, author_ru TEXT, image TEXT);
INSERT INTO history VALUES
('', 'Tobacco came to Europe from America at the end of the 15th century and spread around the world within a hundred years.', '',
 '', 'Табак попал в Европу из Америки в конце XV века и за сто лет распространился по всему миру.', '', ''),
('1604', 'King James I of England published "A Counterblaste to Tobacco", one of the first writings against smoking.', '',
 '1604', 'Английский король Яков I издал «Памфлет против табака» — одно из первых сочинений против курения.', '', ''),
('1950', 'Doll and Hill in Britain and Wynder and Graham in the USA published studies linking smoking to lung cancer.', '',
 '1950', 'Долл и Хилл в Великобритании, Виндер и Грэм в США опубликовали исследования о связи курения с раком лёгких.', '', ''),
('1964', 'The US Surgeon General''s report stated that smoking causes lung cancer.', '',
 '1964', 'Доклад главного врача США признал, что курение вызывает рак лёгких.', '', ''),
('2003', 'The WHO Framework Convention on Tobacco Control was adopted. It came into force in 2005.', '',
 '2003', 'Принята Рамочная конвенция ВОЗ по борьбе против табака. Она вступила в силу в 2005 году.', '', '');

CREATE TABLE sick_groups (id INTEGER PRIMARY KEY, title_en TEXT, title_ru TEXT);
INSERT INTO sick_groups VALUES
(1, 'Infections', 'Инфекции'),
(2, 'Brain', 'Мозг'),
(3, 'Heart and vessels', 'Сердце и сосуды'),
(4, 'Liver', 'Печень'),
(5, 'Stomach', 'Желудок'),
(6, 'Kidneys and bladder', 'Почки и мочевой пузырь'),
(7, 'Lungs', 'Лёгкие'),
(8, 'Other diseases', 'Другие болезни'),
(9, 'Articles', 'Статьи');

CREATE TABLE sicks (id INTEGER PRIMARY KEY, sick_group_id INTEGER, title_en TEXT, text_en TEXT, title_ru TEXT, text_ru TEXT, tag TEXT);
INSERT INTO sicks VALUES
(1, 1, 'Tuberculosis', 'Smokers are more likely to catch tuberculosis and to die from it.',
 'Туберкулёз', 'Курильщики чаще заражаются туберкулёзом и чаще умирают от него.', 'tuberculosis'),
(2, 1, 'Pneumonia', 'Smoking weakens the defences of the airways, so flu and pneumonia are more frequent and more severe.',
 'Пневмония', 'Курение ослабляет защиту дыхательных путей, поэтому грипп и пневмония бывают чаще и тяжелее.', 'pneumonia'),
(3, 2, 'Stroke', 'Smoking raises the risk of stroke two to four times.',
 'Инсульт', 'Курение повышает риск инсульта в два-четыре раза.', 'stroke'),
(4, 3, 'Coronary heart disease', 'Smoking raises the risk of coronary heart disease two to four times. It damages the arteries and makes blood clot more easily.',
 'Ишемическая болезнь сердца', 'Курение повышает риск ишемической болезни сердца в два-четыре раза. Оно повреждает артерии и усиливает свёртывание крови.', 'heart_disease'),
(5, 3, 'Peripheral artery disease', 'Smoking narrows the arteries of the legs, causing pain when walking and, in severe cases, gangrene.',
 'Облитерирующий атеросклероз', 'Курение сужает артерии ног, вызывая боль при ходьбе, а в тяжёлых случаях гангрену.', 'leg_arteries'),
(6, 4, 'Liver cancer', 'Smoking is a cause of liver cancer, and together with alcohol the risk is higher still.',
 'Рак печени', 'Курение — одна из причин рака печени, а вместе с алкоголем риск ещё выше.', 'liver_cancer'),
(7, 5, 'Stomach ulcer', 'Smokers get stomach ulcers more often, and their ulcers heal more slowly.',
 'Язва желудка', 'У курильщиков язва желудка бывает чаще и заживает медленнее.', 'ulcer'),
(8, 6, 'Bladder cancer', 'Smokers get bladder cancer about three times as often as non-smokers: harmful substances from smoke collect in the urine.',
 'Рак мочевого пузыря', 'Курильщики болеют раком мочевого пузыря примерно в три раза чаще: вредные вещества из дыма скапливаются в моче.', 'bladder_cancer'),
(9, 7, 'Lung cancer', 'About 80-90% of lung cancer deaths are caused by smoking. The risk falls steadily after quitting.',
 'Рак лёгких', 'Около 80-90% смертей от рака лёгких вызваны курением. После отказа риск постепенно снижается.', 'lung_cancer'),
(10, 7, 'COPD', 'Chronic obstructive pulmonary disease slowly narrows the airways and makes breathing hard. Smoking is its main cause; quitting slows it down.',
 'ХОБЛ', 'Хроническая обструктивная болезнь лёгких постепенно сужает дыхательные пути и затрудняет дыхание. Главная её причина — курение, отказ от него замедляет болезнь.', 'copd'),
(11, 8, 'Type 2 diabetes', 'Smokers are 30-40% more likely to develop type 2 diabetes than non-smokers.',
 'Диабет 2 типа', 'У курильщиков диабет 2 типа развивается на 30-40% чаще, чем у некурящих.', 'diabetes'),
(12, 9, 'It is never too late', 'Quitting at any age lowers the risk of disease. Those who quit before 40 avoid about 90% of the extra risk of death from smoking.',
 'Никогда не поздно', 'Отказ от курения в любом возрасте снижает риск болезней. Бросившие до 40 лет избегают около 90% дополнительного риска смерти от курения.', 'never_late');

CREATE TABLE help (question_en TEXT, answer_en TEXT, question_ru TEXT, answer_ru TEXT);
INSERT INTO help VALUES
('What do the counters show?', 'The time since your quit date, the cigarettes you have not smoked and the money you have saved.',
 'Что показывают счётчики?', 'Время с даты отказа от курения, сколько сигарет вы не выкурили и сколько денег сэкономили.'),
('What is a reset?', 'If you smoke again, add a reset. The counters start again from the new date, and your resets are kept in the calendar.',
 'Что такое срыв?', 'Если вы снова закурили, отметьте срыв. Счётчики начнутся заново с новой даты, а срывы сохранятся в календаре.'),
('What are targets?', 'Targets are goals you set for yourself. The app shows your progress towards each one.',
 'Что такое цели?', 'Цели — это то, к чему вы стремитесь. Приложение показывает, сколько осталось до каждой из них.'),
('Do I need an account?', 'Only for the community: chat, news, likes and comments. Everything else works without one.',
 'Нужна ли учётная запись?', 'Только для сообщества: чата, новостей, лайков и комментариев. Всё остальное работает без неё.');

CREATE TABLE license (id INTEGER PRIMARY KEY, title TEXT, text TEXT);
INSERT INTO license VALUES
(1, 'Apache License 2.0', 'Licensed under the Apache License, Version 2.0 (the "License");
you may not use this file except in compliance with the License.
You may obtain a copy of the License at

   http://www.apache.org/licenses/LICENSE-2.0

Unless required by applicable law or agreed to in writing, software
distributed under the License is distributed on an "AS IS" BASIS,
WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.
See the License for the specific language governing permissions and
limitations under the License.'),
(2, 'The MIT License (MIT)', 'Permission is hereby granted, free of charge, to any person obtaining a copy
of this software and associated documentation files (the "Software"), to deal
in the Software without restriction, including without limitation the rights
to use, copy, modify, merge, publish, distribute, sublicense, and/or sell
copies of the Software, and to permit persons to whom the Software is
furnished to do so, subject to the following conditions:

The above copyright notice and this permission notice shall be included in all
copies or substantial portions of the Software.

THE SOFTWARE IS PROVIDED "AS IS", WITHOUT WARRANTY OF ANY KIND, EXPRESS OR
IMPLIED, INCLUDING BUT NOT LIMITED TO THE WARRANTIES OF MERCHANTABILITY,
FITNESS FOR A PARTICULAR PURPOSE AND NONINFRINGEMENT. IN NO EVENT SHALL THE
AUTHORS OR COPYRIGHT HOLDERS BE LIABLE FOR ANY CLAIM, DAMAGES OR OTHER
LIABILITY, WHETHER IN AN ACTION OF CONTRACT, TORT OR OTHERWISE, ARISING FROM,
OUT OF OR IN CONNECTION WITH THE SOFTWARE OR THE USE OR OTHER DEALINGS IN THE
SOFTWARE.');

CREATE TABLE libs (title TEXT, copyrighter TEXT, year TEXT, link TEXT, license INTEGER);
INSERT INTO libs VALUES
('Picasso', 'Square, Inc.', '2013', 'https://github.com/square/picasso', 1),
('OkHttp', 'Square, Inc.', '2019', 'https://github.com/square/okhttp', 1),
('CircleIndicator', 'relex', '2014', 'https://github.com/ongakuer/CircleIndicator', 1),
('Android Image Cropper', 'Arthur Teplitzki', '2016', 'https://github.com/CanHub/Android-Image-Cropper', 1),
('FloatingActionButton', 'Dmytro Tarianyk', '2015', 'https://github.com/Clans/FloatingActionButton', 1),
('Material Dialogs', 'Aidan Michael Follestad', '2014', 'https://github.com/afollestad/material-dialogs', 2),
('SwipyRefreshLayout', 'OrangeGangsters', '2015', 'https://github.com/OrangeGangsters/SwipyRefreshLayout', 2);
