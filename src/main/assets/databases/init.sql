-- fareport local database, run by DBHelper.onCreate; every statement may run again over an
-- existing schema.
CREATE TABLE IF NOT EXISTS fieldman (
  _id INTEGER PRIMARY KEY,
  Super_ID INTEGER,
  Nama TEXT,
  Jabatan TEXT,
  GroupArea TEXT,
  Area TEXT,
  Campaign TEXT
);

CREATE TABLE IF NOT EXISTS petani (
  petani_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,
  namaP VARCHAR,
  alamatP VARCHAR,
  kiosP VARCHAR,
  created DATETIME,
  createdBy INTEGER,
  luasLahan INTEGER,
  isSync INTEGER,
  Local_ID STRING (100),
  fieldman INTEGER
);

CREATE TABLE IF NOT EXISTS r1 (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  Barcode TEXT,
  Name TEXT,
  Pemilik TEXT,
  Fieldman_ID INTEGER,
  isActive TEXT,
  npoin REAL,
  npoin_draft REAL,
  isGeotagged INTEGER
);

CREATE TABLE IF NOT EXISTS act_upload (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  Local_ID TEXT,
  Fm_activityCategory_ID INTEGER,
  Fieldman_ID INTEGER,
  CreatedBy INTEGER,
  nmKegiatan TEXT,
  cli_time TEXT,
  latlong TEXT,
  address TEXT,
  appver TEXT,
  cli_info TEXT,
  product_group_id INTEGER,
  product_group_id_2 INTEGER,
  product_group_id_3 INTEGER,
  dosis TEXT,
  dosis2 TEXT,
  dosis3 TEXT,
  tanaman_id INTEGER,
  petani_id TEXT,
  luas TEXT,
  tujuan TEXT,
  kompetitor TEXT,
  caption_pic1 TEXT,
  caption_pic2 TEXT,
  caption_pic3 TEXT,
  pic1 BLOB,
  pic2 BLOB,
  pic3 BLOB
);

CREATE TABLE IF NOT EXISTS fm_activityCategory (
  Fm_ActivityCategory_ID INTEGER,
  ActivityName TEXT,
  Campaign TEXT,
  isActive TEXT,
  PRIMARY KEY (Fm_ActivityCategory_ID, Campaign)
);

CREATE TABLE IF NOT EXISTS m_product_group (
  m_product_group_id INTEGER PRIMARY KEY,
  group_name TEXT,
  isActive TEXT
);

CREATE TABLE IF NOT EXISTS tanaman (
  tanaman_ID INTEGER PRIMARY KEY,
  tanaman TEXT,
  isActive TEXT
);

INSERT OR REPLACE INTO fm_activityCategory VALUES (1, 'Demo Plot', 'Padi', 'Y');
INSERT OR REPLACE INTO fm_activityCategory VALUES (6, 'Kunjungan Kios', 'Padi', 'Y');
INSERT OR REPLACE INTO fm_activityCategory VALUES (18, 'Demo Area Petani', 'Padi', 'Y');
INSERT OR REPLACE INTO fm_activityCategory VALUES (7, 'Pertemuan Lama', 'Padi', 'N');
INSERT OR REPLACE INTO fm_activityCategory VALUES (19, 'Farmer Meeting', 'Jagung', 'Y');
INSERT OR REPLACE INTO fm_activityCategory VALUES (18, 'Demo Area Petani', 'Jagung', 'Y');

INSERT OR REPLACE INTO m_product_group VALUES (1, 'Herbisida', 'Y');
INSERT OR REPLACE INTO m_product_group VALUES (2, 'Insektisida', 'Y');
INSERT OR REPLACE INTO m_product_group VALUES (3, 'Fungisida', 'Y');

INSERT OR REPLACE INTO tanaman VALUES (1, 'Padi', 'Y');
INSERT OR REPLACE INTO tanaman VALUES (2, 'Jagung', 'Y');
INSERT OR REPLACE INTO tanaman VALUES (3, 'Cabai', 'Y');
