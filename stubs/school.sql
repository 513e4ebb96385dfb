-- Stand-in for the school's server database (not the real one): schema and a little seed data,
-- loaded into an in-memory SQLite database by stubs/server.py at start.

CREATE TABLE org (id INTEGER PRIMARY KEY, org_name TEXT, address TEXT, telephone_no TEXT,
                  email TEXT, regd_no TEXT, estd TEXT);
CREATE TABLE acad_year (id INTEGER PRIMARY KEY, acad_year TEXT, is_current INTEGER DEFAULT 0);
CREATE TABLE designation (id INTEGER PRIMARY KEY, designation TEXT);
CREATE TABLE staff (id INTEGER PRIMARY KEY, staff_name TEXT, designation_id INTEGER,
                    email TEXT UNIQUE, password TEXT);
CREATE TABLE class (id INTEGER PRIMARY KEY, class_name TEXT UNIQUE);
CREATE TABLE section (id INTEGER PRIMARY KEY, section TEXT UNIQUE);
CREATE TABLE admission (adm_id INTEGER PRIMARY KEY, student_name TEXT, roll_no INTEGER,
                        class_id INTEGER, section TEXT);
CREATE TABLE subject (id INTEGER PRIMARY KEY, subject_name TEXT);
CREATE TABLE attend (id INTEGER PRIMARY KEY AUTOINCREMENT, class_id INTEGER, section TEXT,
                     date_bs TEXT, date_ad TEXT);
CREATE TABLE attenddtl (id INTEGER PRIMARY KEY AUTOINCREMENT, attend_id INTEGER, adm_id INTEGER,
                        status TEXT DEFAULT '1', remarks TEXT DEFAULT '');
CREATE TABLE homework (id INTEGER PRIMARY KEY AUTOINCREMENT, acad_year TEXT, date_bs TEXT,
                       date_ad TEXT, class_id INTEGER, section TEXT, subject_id INTEGER,
                       teacher_id INTEGER, chapter_name TEXT, sub_title_name TEXT, question TEXT,
                       description TEXT, status TEXT);

INSERT INTO org VALUES (1, 'Sunrise Secondary School', 'Kathmandu-10, Baneshwor', '01-4780000',
                        'info@school.test', 'REG-1234', '2050');
INSERT INTO acad_year VALUES (1, '2082', 0), (2, '2083', 1);
INSERT INTO designation VALUES (1, 'Teacher');
INSERT INTO staff VALUES (1, 'Ram Sharma', 1, 'teacher@school.test', 'secret123');
INSERT INTO class VALUES (1, 'One'), (2, 'Two');
INSERT INTO section VALUES (1, 'A'), (2, 'B');
INSERT INTO admission (student_name, roll_no, class_id, section) VALUES
  ('Aarati Karki', 1, 1, 'A'), ('Bikash Thapa', 2, 1, 'A'), ('Chandra Rai', 3, 1, 'A'),
  ('Deepa Gurung', 1, 1, 'B'), ('Esha Magar', 2, 1, 'B'), ('Gopal Shrestha', 3, 1, 'B'),
  ('Hari Adhikari', 1, 2, 'A'), ('Indira Poudel', 2, 2, 'A'), ('Jeevan Tamang', 3, 2, 'A'),
  ('Kamala Joshi', 1, 2, 'B'), ('Laxman Bhatta', 2, 2, 'B'), ('Manju Khadka', 3, 2, 'B');
INSERT INTO subject VALUES (1, 'English'), (2, 'Mathematics');
INSERT INTO homework (acad_year, date_bs, date_ad, class_id, section, subject_id, teacher_id,
                      chapter_name, sub_title_name, question, description, status) VALUES
  ('2083', '2083/01/10', '2026-04-23', '1', 'A', '1', '1', 'Writing', 'Essays', 'Write an essay',
   'About your village, 200 words', '1'),
  ('2083', '2083/01/10', '2026-04-23', '1', 'A', '2', '1', 'Sets', 'Exercise 1.1',
   'Solve exercise 1.1', 'All questions', '1');
