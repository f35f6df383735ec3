-- Schema of assets/dwh.db: the tables the app reads but never creates (the others it creates itself).
-- Rebuild: rm -f assets/dwh.db && python3 -c "import sqlite3; sqlite3.connect('assets/dwh.db').executescript(open('src/main/sql/dwh.sql').read())"
CREATE TABLE Setting (
    UserID INTEGER PRIMARY KEY,
    Account TEXT DEFAULT '{}',
    Habit TEXT DEFAULT '{}',
    JSON TEXT DEFAULT '{}',
    CTime VARCHAR DEFAULT ''
);
CREATE TABLE Dictionary (
    ID INTEGER PRIMARY KEY AUTOINCREMENT,
    UserID INTEGER DEFAULT 0,
    Type INTEGER DEFAULT 0,
    RID VARCHAR DEFAULT '',
    StringKey VARCHAR DEFAULT '',
    StringValue TEXT DEFAULT '',
    NumKey INTEGER DEFAULT 0,
    NumValue INTEGER DEFAULT 0,
    ExData TEXT DEFAULT '',
    Sort INTEGER DEFAULT 0,
    Flag INTEGER DEFAULT 0,
    CDate VARCHAR DEFAULT ''
);
CREATE TABLE Ques (
    ID INTEGER PRIMARY KEY AUTOINCREMENT,
    UserID INTEGER DEFAULT 0,
    QID VARCHAR(36) DEFAULT '',
    PID VARCHAR DEFAULT '',
    Subject INTEGER DEFAULT 0,
    Cate INTEGER DEFAULT 0,
    Content TEXT DEFAULT '',
    Options TEXT DEFAULT '',
    ExData TEXT DEFAULT '',
    Html TEXT DEFAULT '',
    Sort INTEGER DEFAULT 0,
    CDate VARCHAR DEFAULT '',
    Flag INTEGER DEFAULT 0,
    Classify INTEGER DEFAULT 0
);
CREATE TABLE Report (
    ID INTEGER PRIMARY KEY AUTOINCREMENT,
    UserID INTEGER DEFAULT 0,
    RID VARCHAR(36) DEFAULT '',
    Subject INTEGER DEFAULT 0,
    Title VARCHAR DEFAULT '',
    Ques TEXT DEFAULT '',
    ExData TEXT DEFAULT '',
    Classify INTEGER DEFAULT 0,
    CDate VARCHAR DEFAULT '',
    Flag INTEGER DEFAULT 0,
    Type INTEGER DEFAULT 0
);
CREATE TABLE ChemicalEQ (
    SLevel INTEGER DEFAULT 0,
    Type VARCHAR DEFAULT '',
    Reactant VARCHAR DEFAULT '',
    JoinChar VARCHAR DEFAULT '',
    Product VARCHAR DEFAULT '',
    CNEquation VARCHAR DEFAULT '',
    Condittion VARCHAR DEFAULT '',
    Phenomenon VARCHAR DEFAULT '',
    Trim VARCHAR DEFAULT '',
    Use VARCHAR DEFAULT '',
    EXData TEXT DEFAULT '',
    Remark VARCHAR DEFAULT ''
);
