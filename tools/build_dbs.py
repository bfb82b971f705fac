"""Builds each SQLite file that ships in src/main/assets from its SQL text.

tools/assets-db/<name.db>/*.sql (in name order) -> src/main/assets/<name.db>.
Run after changing the SQL: python3 tools/build_dbs.py
"""
import glob
import os
import sqlite3

root = os.path.dirname(os.path.abspath(__file__))
for src in sorted(glob.glob(os.path.join(root, 'assets-db', '*.db'))):
    out = os.path.join(root, '..', 'src', 'main', 'assets', os.path.basename(src))
    if os.path.exists(out):
        os.remove(out)
    db = sqlite3.connect(out)
    for sql in sorted(glob.glob(os.path.join(src, '*.sql'))):
        with open(sql, encoding='utf-8') as f:
            db.executescript(f.read())
    db.commit()
    db.close()
    print('wrote', os.path.normpath(out))
