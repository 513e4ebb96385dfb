#!/usr/bin/env python3
"""Stand-in for the school's PHP/JSON server (not the real one), for running the app here.

Start: python3 stubs/server.py [port]   (default 8080; listens on 127.0.0.1 only)
App base address: http://127.0.0.1:<port>/schoolplus/
Every answer is computed from an in-memory SQLite database built at start from stubs/school.sql.
Seeded login: teacher@school.test / secret123.
"""
import json, os, sqlite3, sys, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
PREFIX = '/schoolplus/'
db = sqlite3.connect(':memory:', check_same_thread=False)
db.row_factory = sqlite3.Row
with open(os.path.join(HERE, 'school.sql'), encoding='utf-8') as f:
    db.executescript(f.read())
lock = threading.Lock()
ROUTES = {}
HW_FIELDS = ['acad_year', 'date_bs', 'date_ad', 'class_id', 'section', 'subject_id', 'teacher_id',
             'chapter_name', 'sub_title_name', 'question', 'description', 'status']


def route(path):
    def add(fn):
        ROUTES[path] = fn
        return fn
    return add


def rows(sql, args=()):
    """Runs a query; every value comes back as a string ('' for NULL)."""
    return [{k: '' if r[k] is None else str(r[k]) for k in r.keys()} for r in db.execute(sql, args)]


def change(sql, args=()):
    n = db.execute(sql, args).rowcount
    db.commit()
    return n


def fail(msg, **extra):
    return dict(success=False, message=msg, **extra)


def json_field(p, name):
    try:
        v = json.loads(p.get(name, ''))
    except ValueError:
        v = None
    return v if isinstance(v, dict) else None


@route('api/Staff/login.php')
def login(p):
    s = rows('SELECT s.id, s.staff_name AS staffName, s.designation_id AS designationId, d.designation'
             ' FROM staff s LEFT JOIN designation d ON d.id = s.designation_id'
             ' WHERE s.email = ? AND s.password = ?', (p.get('email', ''), p.get('pass', '')))
    return dict(success=bool(s), staffs=s)


@route('api/AcadYear/getCurAcadYear.php')
def acad_year(p):
    r = rows('SELECT acad_year FROM acad_year WHERE is_current = 1 ORDER BY id DESC LIMIT 1')
    return dict(success=True, acadyear=r[0]['acad_year']) if r else fail('no current academic year')


@route('api/Org/getSchoolInfo.php')
def school_info(p):
    r = rows('SELECT id, org_name AS orgName, address, telephone_no AS telephoneNo, email,'
             ' regd_no AS regdNo, estd FROM org WHERE id = ?', (p.get('org_id', ''),))
    return dict(success=bool(r), orgs=r)


@route('api/Class/list.php')
def class_list(p):
    return dict(success=True, **{'class': rows('SELECT id, class_name FROM class ORDER BY id')})


@route('api/Class/getClassId.php')
def class_id(p):
    r = rows('SELECT id FROM class WHERE class_name = ?', (p.get('class_name', ''),))
    return dict(success=True, class_id=r[0]['id']) if r else fail('unknown class')


@route('api/Subject/list.php')
def subject_list(p):
    return dict(success=True, subjects=rows('SELECT id, subject_name FROM subject ORDER BY id'))


@route('api/attend/list.php')
def attend_list(p):
    return dict(success=True, attends=rows(
        'SELECT a.id, a.class_id, c.class_name, a.section, a.date_bs, a.date_ad FROM attend a'
        ' LEFT JOIN class c ON c.id = a.class_id'
        ' WHERE a.class_id = ? AND a.section = ? AND a.date_bs = ? ORDER BY a.id',
        (p.get('class_id', ''), p.get('section', ''), p.get('date_bs', ''))))


@route('api/attend/delete.php')
def attend_delete(p):
    a = json_field(p, 'attends')
    if a is None:
        return fail('attends must be a JSON object')
    db.execute('DELETE FROM attenddtl WHERE attend_id = ?', (a.get('id', ''),))
    n = change('DELETE FROM attend WHERE id = ?', (a.get('id', ''),))
    return dict(success=n > 0)


@route('includes/runQuery.php')
def run_query(p):
    try:
        # the app's own SQL, its :name values bound from the fields of the same names
        db.execute(p.get('queryString', ''), {k: v for k, v in p.items() if k != 'queryString'})
        db.commit()
    except sqlite3.Error as e:
        db.rollback()
        return fail(str(e))
    return dict(success=True)


def register_rows(attend_id):
    """Makes the register's rows (one a student of its class and section, status 1) when it has
    none; answers them ordered by roll number."""
    if not db.execute('SELECT 1 FROM attenddtl WHERE attend_id = ?', (attend_id,)).fetchone():
        db.execute('INSERT INTO attenddtl (attend_id, adm_id, status)'
                   " SELECT a.id, s.adm_id, '1' FROM attend a"
                   ' JOIN admission s ON s.class_id = a.class_id AND s.section = a.section'
                   ' WHERE a.id = ? ORDER BY s.roll_no', (attend_id,))
        db.commit()
    return rows('SELECT d.id, d.adm_id, s.student_name, s.roll_no, d.status, a.date_bs'
                ' FROM attenddtl d JOIN attend a ON a.id = d.attend_id'
                ' LEFT JOIN admission s ON s.adm_id = d.adm_id'
                ' WHERE d.attend_id = ? ORDER BY s.roll_no, d.id', (attend_id,))


@route('api/attenddtl/blanklist.php')
def attenddtl_blank(p):
    r = rows('SELECT id FROM attend WHERE id = ?', (p.get('attend_id', ''),))
    if not r:
        return fail('no such register', attenddtls=[])
    keys = ('id', 'adm_id', 'student_name', 'roll_no')
    return dict(success=True, attenddtls=[{k: d[k] for k in keys} for d in register_rows(r[0]['id'])])


@route('api/attenddtl/list.php')
def attenddtl_list(p):
    r = rows('SELECT id FROM attend WHERE class_id = ? AND section = ? AND date_bs = ?'
             ' ORDER BY id LIMIT 1', (p.get('class_id', ''), p.get('section', ''), p.get('date_bs', '')))
    out = []
    for d in register_rows(r[0]['id']) if r else []:
        d['selected'] = d.pop('status') == '1'
        out.append(d)
    return dict(success=True, attenddtls=out)


@route('api/homework/teacherwisedailyhomework.php')
def homework_list(p):
    return dict(success=True, homeworks=rows(
        'SELECT h.id, h.acad_year, h.date_bs, h.date_ad, h.class_id, c.class_name, h.section,'
        ' h.subject_id, s.subject_name, h.teacher_id, t.staff_name AS teacher_name, h.chapter_name,'
        ' h.sub_title_name, h.question, h.status FROM homework h'
        ' LEFT JOIN class c ON c.id = h.class_id LEFT JOIN subject s ON s.id = h.subject_id'
        ' LEFT JOIN staff t ON t.id = h.teacher_id'
        ' WHERE h.acad_year = ? AND h.date_bs = ? AND h.teacher_id = ? ORDER BY h.id',
        (p.get('acad_year', ''), p.get('date_bs', ''), p.get('teacher_id', ''))))


def homework_values(h):
    return [('' if h.get(k) is None else str(h.get(k))) for k in HW_FIELDS]


@route('api/homework/create.php')
def homework_create(p):
    h = json_field(p, 'homeworks')
    if h is None:
        return fail('homeworks must be a JSON object')
    sql = 'INSERT INTO homework (%s) VALUES (%s)' % (', '.join(HW_FIELDS), ', '.join('?' * len(HW_FIELDS)))
    cur = db.execute(sql, homework_values(h))
    db.commit()
    return dict(success=True, id=str(cur.lastrowid))


@route('api/homework/update.php')
def homework_update(p):
    h = json_field(p, 'homeworks')
    if h is None:
        return fail('homeworks must be a JSON object')
    keys = [k for k in HW_FIELDS if k in h]  # what the form does not send stays as it was
    n = change('UPDATE homework SET %s WHERE id = ?' % ', '.join(k + ' = ?' for k in keys),
               [str(h[k]) for k in keys] + [str(h.get('id', ''))])
    return dict(success=n > 0)


@route('api/homework/delete.php')
def homework_delete(p):
    h = json_field(p, 'homeworks')
    if h is None:
        return fail('homeworks must be a JSON object')
    return dict(success=change('DELETE FROM homework WHERE id = ?', (str(h.get('id', '')),)) > 0)


class Handler(BaseHTTPRequestHandler):
    def send(self, code, body, ctype='application/json; charset=utf-8'):
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def handle_any(self):
        url = urlsplit(self.path)
        path = url.path[len(PREFIX):] if url.path.startswith(PREFIX) else None
        params = dict(parse_qsl(url.query, keep_blank_values=True))
        n = int(self.headers.get('Content-Length') or 0)
        if n:
            params.update(parse_qsl(self.rfile.read(n).decode('utf-8'), keep_blank_values=True))
        if path == 'resources/images/logo.png':
            with open(os.path.join(HERE, 'logo.png'), 'rb') as f:
                return self.send(200, f.read(), 'image/png')
        if path not in ROUTES:
            return self.send(404, json.dumps(fail('no such route')).encode())
        try:
            with lock:
                answer = ROUTES[path](params)
            self.send(200, json.dumps(answer).encode())
        except Exception as e:
            self.log_error('%s failed: %r', path, e)
            self.send(500, json.dumps(fail(str(e))).encode())

    do_GET = do_POST = handle_any

    def log_request(self, code='-', size='-'):
        if isinstance(code, int) and code >= 400:  # quiet: only failures are logged
            super().log_request(code, size)


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    print('school server stand-in on http://127.0.0.1:%d%s' % (port, PREFIX), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
