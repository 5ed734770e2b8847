-- Every table the suite uses. Loaded by bin/setup-db into the database that settings.properties names.

-- Partners (customers of the suite); login loads the user's partner and its profile from here.
CREATE TABLE IF NOT EXISTS ixpartner (
  partner_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  navn VARCHAR(100) NOT NULL DEFAULT '',
  passord VARCHAR(100) NULL,
  billettreklame TEXT NULL,
  bruk_tlf_res TINYINT(1) NOT NULL DEFAULT 0,
  reservasjonsfrist INT NOT NULL DEFAULT 0,
  tillatt_bankkort_uten_terminal TINYINT(1) NOT NULL DEFAULT 0,
  efestival TINYINT(1) NOT NULL DEFAULT 0,
  web_avgift_pr_billett INT NOT NULL DEFAULT 0,
  partners_andel_av_web_avgift_pr_billett INT NULL,
  webavgift_inkludert_i_pris TINYINT(1) NULL,
  belast_kred_k_avg TINYINT NOT NULL DEFAULT 0,
  belast_kred_k_avg_kultur TINYINT NULL,
  bank_kto VARCHAR(20) NULL,
  email VARCHAR(255) NULL,
  host_id VARCHAR(50) NULL,
  ikke_forskudd TINYINT(1) NOT NULL DEFAULT 0,
  ip_adresse VARCHAR(50) NULL,
  port INT NOT NULL DEFAULT 0,
  user_profile MEDIUMTEXT NULL,
  ebillett TINYINT NOT NULL DEFAULT 0,
  ikke_aktiv TINYINT(1) NOT NULL DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Users of the programs. password holds a bcrypt hash ($2a$...) or, for old rows, plain text.
CREATE TABLE IF NOT EXISTS ixusers (
  user_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  p_id INT NOT NULL,
  location_pos INT NOT NULL DEFAULT 0,
  username VARCHAR(50) NOT NULL,
  auth_level INT NOT NULL DEFAULT 9,
  password VARCHAR(100) NULL,
  inaktiv TINYINT(1) NOT NULL DEFAULT 0,
  fornavn VARCHAR(100) NULL,
  etternavn VARCHAR(100) NULL,
  security_settings BIGINT NOT NULL DEFAULT 0,
  ebillett TINYINT(1) NOT NULL DEFAULT 1,
  epost VARCHAR(255) NULL,
  mobil VARCHAR(30) NULL,
  KEY ixusers_username (username),
  KEY ixusers_p_id (p_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Fee terms of a partner; login takes the newest 'culture' row already in force.
CREATE TABLE IF NOT EXISTS settlement_condition (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  partner_id INT NOT NULL,
  type VARCHAR(20) NOT NULL,
  valid_from DATETIME NOT NULL,
  base_fee INT NOT NULL DEFAULT 0,
  KEY settlement_condition_partner (partner_id, type)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- One row per login attempt (status 'ok' or 'failed').
CREATE TABLE IF NOT EXISTS user_login_log (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  p_id INT NULL,
  user_id INT NULL,
  username VARCHAR(50) NULL,
  ip_adress VARCHAR(50) NULL,
  dato DATE NULL,
  tid TIME NULL,
  status VARCHAR(10) NULL,
  applikasjon_beskrivelse VARCHAR(100) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Configuration values by partner; partner 0 holds the defaults (com.dx.model.Configuration).
CREATE TABLE IF NOT EXISTS konfigurasjon (
  parameter_id VARCHAR(100) NOT NULL,
  partner_id INT NOT NULL DEFAULT 0,
  verdi TEXT NULL,
  PRIMARY KEY (parameter_id, partner_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Seat groups (sale and move priority of seats); Sete.group_id points here.
CREATE TABLE IF NOT EXISTS Seatgroup (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(100) NULL,
  priority INT NOT NULL DEFAULT 0,
  move_priority INT NOT NULL DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
