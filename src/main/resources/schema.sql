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

-- Seat coordinates of the old DX halls by partner, hall number, row and seat (tools BuenSal,
-- InsertSeteCoords).
CREATE TABLE IF NOT EXISTS ixsete (
  partner_id INT NOT NULL,
  sal_nr INT NOT NULL,
  rad INT NOT NULL,
  sete INT NOT NULL,
  x INT NOT NULL DEFAULT 0,
  y INT NOT NULL DEFAULT 0,
  rotasjon INT NOT NULL DEFAULT 0,
  PRIMARY KEY (partner_id, sal_nr, rad, sete)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Tenants (organisers renting the venue) as the old DX system kept them; tools.CopyLeietakere
-- copies them into ixleietaker.
CREATE TABLE IF NOT EXISTS leietaker (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  p_id INT NOT NULL,
  navn VARCHAR(100) NULL,
  bruker VARCHAR(50) NULL,
  passord VARCHAR(100) NULL,
  vis_i_program TINYINT(1) NOT NULL DEFAULT 1,
  info_epost VARCHAR(255) NULL,
  addr1 VARCHAR(100) NULL,
  addr2 VARCHAR(100) NULL,
  postnr VARCHAR(10) NULL,
  poststed VARCHAR(100) NULL,
  kontaktperson VARCHAR(100) NULL,
  epost VARCHAR(255) NULL,
  telefon VARCHAR(30) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Tenants of a partner; orders (ordre.leietaker_id) refer to leietaker_nr_dx.
CREATE TABLE IF NOT EXISTS ixleietaker (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  p_id INT NOT NULL,
  leietaker_nr_dx INT NOT NULL DEFAULT 0,
  navn VARCHAR(100) NULL,
  bruker VARCHAR(50) NULL,
  passord VARCHAR(100) NULL,
  vis_i_program TINYINT(1) NOT NULL DEFAULT 1,
  info_epost VARCHAR(255) NULL,
  addr1 VARCHAR(100) NULL,
  addr2 VARCHAR(100) NULL,
  postnr VARCHAR(10) NULL,
  poststed VARCHAR(100) NULL,
  kontaktperson VARCHAR(100) NULL,
  epost VARCHAR(255) NULL,
  telefon VARCHAR(30) NULL,
  KEY ixleietaker_p_id (p_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Customers of a partner (credit sale, reservations, newsletter when info_epost is set).
CREATE TABLE IF NOT EXISTS kunde (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  p_id INT NOT NULL,
  navn VARCHAR(100) NULL,
  addresse VARCHAR(255) NULL,
  telefon VARCHAR(30) NULL,
  epost VARCHAR(255) NULL,
  kreditt TINYINT(1) NOT NULL DEFAULT 0,
  kontaktperson VARCHAR(100) NULL,
  postnummer VARCHAR(10) NULL,
  sted VARCHAR(100) NULL,
  reskontonummer VARCHAR(50) NULL,
  info_epost TINYINT(1) NOT NULL DEFAULT 0,
  KEY kunde_p_id (p_id, telefon)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Partners a web customer (person) has a profile with (ebillett.FindEpost).
CREATE TABLE IF NOT EXISTS profil_partner (
  person_id INT NOT NULL,
  partner_id INT NOT NULL,
  PRIMARY KEY (person_id, partner_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Cash registers (sale points) of a partner; the one of this machine is the setting kassenummer.
CREATE TABLE IF NOT EXISTS eb_kasse (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  p_id INT NOT NULL,
  navn VARCHAR(100) NOT NULL DEFAULT '',
  beskrivelse VARCHAR(255) NULL,
  KEY eb_kasse_p_id (p_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Shows (forestillinger). Times of day (kl...) are TIME; Show merges them with dato.
CREATE TABLE IF NOT EXISTS ixshow (
  frs_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  p_id INT NOT NULL,
  arr_nr INT NOT NULL DEFAULT 0,
  tittel VARCHAR(255) NOT NULL DEFAULT '',
  heading VARCHAR(255) NULL,
  omtale TEXT NULL,
  sal VARCHAR(100) NULL,
  sal_nr INT NOT NULL DEFAULT 0,
  salversjon_id INT NOT NULL DEFAULT 0,
  seats TINYINT NULL,
  fritt_setevalg TINYINT(1) NOT NULL DEFAULT 0,
  dato DATE NULL,
  kl TIME NULL,
  ferdig_dato DATE NULL,
  ferdig_kl TIME NULL,
  kl_inn TIME NULL,
  kl_ut TIME NULL,
  dato_start_bsalg DATE NULL,
  kl_start_bsalg TIME NULL,
  ant_solgt INT NOT NULL DEFAULT 0,
  ant_reservert INT NOT NULL DEFAULT 0,
  ledig INT NOT NULL DEFAULT 0,
  kladd TINYINT(1) NOT NULL DEFAULT 0,
  registrering TINYINT(1) NOT NULL DEFAULT 0,
  mail_required TINYINT(1) NOT NULL DEFAULT 0,
  ordre_id INT NOT NULL DEFAULT 0,
  ordre_nr INT NULL,
  leietaker_nr INT NOT NULL DEFAULT 0,
  arr_type_id INT NOT NULL DEFAULT 0,
  type_forest VARCHAR(50) NULL,
  kategori_id INT NOT NULL DEFAULT 0,
  arrangements_ansvarlig_id INT NULL,
  ekstern_partner INT NOT NULL DEFAULT 0,
  std_filmnr VARCHAR(50) NULL,
  last_update_stamp DATETIME NULL,
  KEY ixshow_p_id (p_id, ferdig_dato)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The sale of a show (counts, reservations, sale stop); one row per ixshow.
CREATE TABLE IF NOT EXISTS ixshow_sale (
  fsa_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ixshow_id INT NOT NULL,
  totalt_antall_for_salg INT NOT NULL DEFAULT 0,
  solgt_antall INT NOT NULL DEFAULT 0,
  reservert_antall INT NOT NULL DEFAULT 0,
  info_bsalg TEXT NULL,
  aldersgrense VARCHAR(20) NULL,
  start_bsalg_i_innslipp DATETIME NULL,
  stopp_salg_date_time DATETIME NULL,
  reservasjoner TINYINT(1) NULL,
  max_reservasjoner INT NOT NULL DEFAULT 0,
  res_hentefrist INT NOT NULL DEFAULT 0,
  res_siste_dag DATE NULL,
  KEY ixshow_sale_ixshow_id (ixshow_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Price categories of a show (of a DX customer's show: by partner_id and arr_nr_dx).
CREATE TABLE IF NOT EXISTS ixshow_prices (
  price_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  show_id INT NOT NULL DEFAULT 0,
  stdprice_id INT NOT NULL DEFAULT 0,
  category_id INT NOT NULL DEFAULT 0,
  partner_id INT NOT NULL DEFAULT 0,
  arr_nr_dx INT NOT NULL DEFAULT 0,
  text VARCHAR(100) NOT NULL DEFAULT '',
  rank INT NOT NULL DEFAULT 0,
  price FLOAT NOT NULL DEFAULT 0,
  not_on_web TINYINT(1) NOT NULL DEFAULT 0,
  minimum INT NOT NULL DEFAULT 0,
  auth_level INT NULL,
  deleted TINYINT(1) NOT NULL DEFAULT 0,
  mnemonic VARCHAR(5) NULL,
  warning TEXT NULL,
  confirmation TEXT NULL,
  mva_belop INT NOT NULL DEFAULT 0,
  mva_sats INT NOT NULL DEFAULT 0,
  mva_tekst VARCHAR(100) NULL,
  kode_kjop_web VARCHAR(50) NULL,
  KEY ixshow_prices_show_id (show_id),
  KEY ixshow_prices_dx (partner_id, arr_nr_dx)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Sold (antall > 0) and annulled (negative ref row, status 'A') tickets.
CREATE TABLE IF NOT EXISTS ixshow_tickets (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ticket_id VARCHAR(50) NULL,
  p_id INT NOT NULL DEFAULT 0,
  show_id INT NOT NULL DEFAULT 0,
  antall INT NOT NULL DEFAULT 1,
  price_id INT NOT NULL DEFAULT 0,
  stdprice_id INT NOT NULL DEFAULT 0,
  price FLOAT NOT NULL DEFAULT 0,
  total_amount FLOAT NOT NULL DEFAULT 0,
  user_id INT NOT NULL DEFAULT 0,
  kasse_nr INT NOT NULL DEFAULT 0,
  by_partner_id INT NOT NULL DEFAULT 0,
  location_pos INT NOT NULL DEFAULT 0,
  date_time_sold DATETIME NULL,
  dato_kl_solgt DATETIME NULL,
  dato_utgaar DATE NULL,
  sete_id INT NOT NULL DEFAULT 0,
  `row` VARCHAR(20) NULL,
  seat VARCHAR(20) NULL,
  status VARCHAR(5) NULL,
  pay_way VARCHAR(20) NULL,
  c_no VARCHAR(50) NULL,
  ref_id INT NOT NULL DEFAULT 0,
  used TINYINT(1) NOT NULL DEFAULT 0,
  used_date_time DATETIME NULL,
  used_by INT NULL,
  times_printed INT NOT NULL DEFAULT 0,
  deltaker_navn VARCHAR(255) NULL,
  deltaker_telefon VARCHAR(50) NULL,
  deltaker_epost VARCHAR(255) NULL,
  reservasjon_detail_id INT NOT NULL DEFAULT 0,
  transaksjons_id INT NULL DEFAULT NULL,
  kunde_id INT NOT NULL DEFAULT 0,
  ebreceipt_id INT NOT NULL DEFAULT 0,
  purchase_item_id INT NOT NULL DEFAULT 0,
  person_id INT NOT NULL DEFAULT 0,
  leverandor_id INT NULL,
  alias_id INT NULL,
  KEY ixshow_tickets_show_id (show_id),
  KEY ixshow_tickets_ticket_id (ticket_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Halls, their versions (seat layouts), sections, seats, seat groups and drawings.
CREATE TABLE IF NOT EXISTS Sal (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  p_id INT NOT NULL DEFAULT 0,
  navn VARCHAR(100) NULL DEFAULT '',
  antall INT NOT NULL DEFAULT 0,
  fritt_setevalg TINYINT(1) NOT NULL DEFAULT 0,
  kalender_visning TINYINT(1) NOT NULL DEFAULT 0,
  sal_nummer INT NOT NULL DEFAULT 0,
  KEY sal_p_id (p_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS salversjon (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  sal_id INT NOT NULL,
  description VARCHAR(255) NULL,
  seats INT NOT NULL DEFAULT 0,
  KEY salversjon_sal_id (sal_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS Seksjon (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  sal_versjon_id INT NOT NULL,
  description VARCHAR(255) NULL,
  x INT NOT NULL DEFAULT 0,
  y INT NOT NULL DEFAULT 0,
  selection_policy VARCHAR(100) NULL,
  priority INT NOT NULL DEFAULT 0,
  KEY seksjon_sal_versjon_id (sal_versjon_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS Sete (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  seksjon_id INT NOT NULL,
  group_id INT NOT NULL DEFAULT 0,
  number INT NOT NULL DEFAULT 0,
  description VARCHAR(100) NULL,
  x INT NOT NULL DEFAULT 0,
  y INT NOT NULL DEFAULT 0,
  rotation INT NOT NULL DEFAULT 0,
  KEY sete_seksjon_id (seksjon_id),
  KEY sete_group_id (group_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS sete_grafikk (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  section_id INT NOT NULL DEFAULT 0,
  sal_versjon_id INT NOT NULL DEFAULT 0,
  x INT NOT NULL DEFAULT 0,
  y INT NOT NULL DEFAULT 0,
  width INT NOT NULL DEFAULT 0,
  height INT NOT NULL DEFAULT 0,
  rotation INT NOT NULL DEFAULT 0,
  foreground VARCHAR(20) NULL,
  background VARCHAR(20) NULL,
  drawhandler VARCHAR(255) NULL,
  properties TEXT NULL,
  KEY sete_grafikk_section_id (section_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Standard price categories of a partner (Backend: Grunnopplysninger - Standard kategorier);
-- show categories (ixshow_prices.stdprice_id) are made from them.
CREATE TABLE IF NOT EXISTS ixstd_prices (
  stdprice_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  p_id INT NOT NULL,
  text VARCHAR(100) NOT NULL DEFAULT '',
  rank INT NOT NULL DEFAULT 0,
  not_on_web TINYINT(1) NOT NULL DEFAULT 0,
  minimum INT NOT NULL DEFAULT 0,
  mnemonic VARCHAR(5) NULL,
  auth_level INT NOT NULL DEFAULT 0,
  warning TEXT NULL,
  confirmation TEXT NULL,
  KEY ixstd_prices_p_id (p_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Event types of a partner (ixshow.arr_type_id).
CREATE TABLE IF NOT EXISTS eb_arrangements_type (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  partner_id INT NOT NULL,
  navn VARCHAR(100) NULL,
  kortnavn VARCHAR(20) NULL,
  billettsalg INT NOT NULL DEFAULT 0,
  KEY eb_arrangements_type_partner_id (partner_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- A purchase (Purchase): the sum of a sale in øre; its items are purchase_item rows.
CREATE TABLE IF NOT EXISTS purchase (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  partner_id INT NOT NULL,
  amount_int INT NOT NULL DEFAULT 0,
  date_time DATETIME NULL,
  KEY purchase_partner_id (partner_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- How a purchase was paid (PaymentManager): 'cash' or 'credit', negative for a refund.
CREATE TABLE IF NOT EXISTS payment_transaction (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  purchase_id INT NOT NULL,
  amount_int INT NOT NULL DEFAULT 0,
  payment_type VARCHAR(20) NOT NULL,
  status VARCHAR(20) NOT NULL,
  transaction_cost_int INT NOT NULL DEFAULT 0,
  test_transaction TINYINT(1) NOT NULL DEFAULT 0,
  date_time DATETIME NULL,
  KEY payment_transaction_purchase_id (purchase_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The fees owed for a payment under the partner's settlement_condition (count of tickets,
-- base_fee_int = base fee x count x 100).
CREATE TABLE IF NOT EXISTS settlement (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  settlement_condition_id INT NOT NULL,
  vat_id INT NOT NULL DEFAULT 0,
  count INT NOT NULL DEFAULT 0,
  price_int INT NOT NULL DEFAULT 0,
  handling_fee_customer_int INT NOT NULL DEFAULT 0,
  transaction_fee_customer_int INT NOT NULL DEFAULT 0,
  handling_fee_partner_int INT NOT NULL DEFAULT 0,
  transaction_fee_partner_int INT NOT NULL DEFAULT 0,
  base_fee_int INT NOT NULL DEFAULT 0,
  vat_int INT NOT NULL DEFAULT 0,
  payment_transaction_id INT NOT NULL,
  KEY settlement_payment_transaction_id (payment_transaction_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Accreditations of persons in a project.
CREATE TABLE IF NOT EXISTS akkreditering (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ordre_id INT NOT NULL,
  person_id INT NOT NULL,
  akkreditering_gruppe_id INT NULL,
  akkreditert_av VARCHAR(100) NULL,
  tidspunkt_akkreditert DATETIME NULL,
  gyldig_fra DATETIME NULL,
  gyldig_til DATETIME NULL,
  antall INT NOT NULL DEFAULT 0,
  sist_skrevet_ut DATETIME NULL,
  KEY akkreditering_person (person_id, ordre_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Card layouts (accreditation and ticket cards); design is the XML of the elements on the card.
CREATE TABLE IF NOT EXISTS akkrediterings_kort (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  partner_id INT NOT NULL,
  type ENUM('ACCREDITATION','TICKET') NOT NULL DEFAULT 'ACCREDITATION',
  navn VARCHAR(100) NULL,
  bredde DOUBLE NOT NULL DEFAULT 85.6,
  hoyde DOUBLE NOT NULL DEFAULT 54,
  skriv_bakgrunn TINYINT(1) NOT NULL DEFAULT 1,
  kantlos TINYINT(1) NOT NULL DEFAULT 0,
  papirstorrelse TINYINT(1) NOT NULL DEFAULT 0,
  design LONGTEXT NULL,
  KEY akkrediterings_kort_partner (partner_id, type)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- eFestival transport, artists and accommodation.
-- Vehicles; person_id is the usual driver.
CREATE TABLE IF NOT EXISTS transportmiddel (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  partner_id INT NOT NULL,
  navn VARCHAR(100) NULL,
  beskrivelse VARCHAR(255) NULL,
  typegodkjenning VARCHAR(50) NULL,
  sertifikat_krav VARCHAR(5) NOT NULL DEFAULT 'B',
  type VARCHAR(20) NOT NULL DEFAULT 'personbil',
  storleik VARCHAR(20) NOT NULL DEFAULT 'liten',
  kapasitet_personell INT NOT NULL DEFAULT 0,
  kapasitet_varer DOUBLE NOT NULL DEFAULT 0,
  person_id INT NULL,
  notat TEXT NULL,
  leverandor_id INT NULL,
  KEY transportmiddel_partner (partner_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Artists' files (the file itself in vedlegg); security_settings: rights that may see it, 0 all.
CREATE TABLE IF NOT EXISTS artist_vedlegg (
  artist_id INT NOT NULL,
  vedlegg_id INT NOT NULL,
  lagt_inn DATETIME NULL,
  navn VARCHAR(255) NULL,
  kommentar TEXT NULL,
  security_settings BIGINT NOT NULL DEFAULT 0,
  PRIMARY KEY (artist_id, vedlegg_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Travel routes of artists and their members in a project, leg by leg.
CREATE TABLE IF NOT EXISTS reiserute (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  prosjekt_id INT NULL,
  KEY reiserute_prosjekt (prosjekt_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS reiserute_detalj (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  reiserute_id INT NOT NULL,
  type ENUM('ankomst','avgang') NOT NULL DEFAULT 'ankomst',
  fra VARCHAR(255) NULL,
  til VARCHAR(255) NULL,
  tidspunkt_fra DATETIME NULL,
  tidspunkt_til DATETIME NULL,
  rute_nr VARCHAR(50) NULL,
  kommentar TEXT NULL,
  KEY reiserute_detalj_rute (reiserute_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS reiserute_person (
  reiserute_id INT NOT NULL,
  person_id INT NOT NULL,
  PRIMARY KEY (reiserute_id, person_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS reiserute_artist (
  reiserute_id INT NOT NULL,
  artist_id INT NOT NULL,
  PRIMARY KEY (reiserute_id, artist_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Accommodation: places, room allotments per project, one rom row per room and night, bookings.
CREATE TABLE IF NOT EXISTS overnattingssted (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  partner_id INT NOT NULL,
  navn VARCHAR(255) NULL,
  adresse1 VARCHAR(255) NULL,
  adresse2 VARCHAR(255) NULL,
  postnr VARCHAR(10) NULL,
  poststed VARCHAR(100) NULL,
  telefon VARCHAR(30) NULL,
  faks VARCHAR(30) NULL,
  epost VARCHAR(255) NULL,
  kontaktperson VARCHAR(100) NULL,
  notat TEXT NULL,
  KEY overnattingssted_partner (partner_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS romtildeling (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  overnattingssted_id INT NOT NULL,
  ordre_id INT NOT NULL,
  antall INT NOT NULL DEFAULT 0,
  fra DATE NULL,
  til DATE NULL,
  type VARCHAR(20) NOT NULL DEFAULT 'dobbel',
  plasser INT NOT NULL DEFAULT 2,
  avtalt_pris FLOAT NULL,
  standard_str VARCHAR(255) NULL,
  notat TEXT NULL,
  kansellerings_dato DATE NULL,
  KEY romtildeling_sted (overnattingssted_id, ordre_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS rom (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  romtildeling_id INT NOT NULL,
  sekvens INT NOT NULL DEFAULT 0,
  dato DATE NOT NULL,
  type VARCHAR(20) NOT NULL DEFAULT 'dobbel',
  plasser INT NOT NULL DEFAULT 2,
  booked TINYINT(1) NOT NULL DEFAULT 0,
  fullt TINYINT(1) NOT NULL DEFAULT 0,
  faktureres TINYINT(1) NOT NULL DEFAULT 0,
  rombooking_id INT NULL,
  KEY rom_tildeling (romtildeling_id, sekvens, dato),
  KEY rom_booking (rombooking_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS rombooking (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ordre_id INT NOT NULL,
  fra DATE NULL,
  til DATE NULL,
  pris FLOAT NULL,
  faktureres TINYINT(1) NOT NULL DEFAULT 0,
  royk TINYINT(1) NOT NULL DEFAULT 0,
  kommentar TEXT NULL,
  antall INT NOT NULL DEFAULT 0,
  KEY rombooking_ordre (ordre_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS rombooking_person (
  rombooking_id INT NOT NULL,
  person_id INT NOT NULL,
  pris FLOAT NULL,
  faktureres TINYINT(1) NOT NULL DEFAULT 0,
  PRIMARY KEY (rombooking_id, person_id),
  KEY rombooking_person_person (person_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS rombooking_artist (
  rombooking_id INT NOT NULL,
  artist_id INT NOT NULL,
  pris FLOAT NULL,
  faktureres TINYINT(1) NOT NULL DEFAULT 0,
  PRIMARY KEY (rombooking_id, artist_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Teams of volunteers with a leader and the functions they cover.
CREATE TABLE IF NOT EXISTS team (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  partner_id INT NOT NULL,
  navn VARCHAR(100) NULL,
  beskrivelse VARCHAR(255) NULL,
  teamleder_id INT NULL,
  KEY team_partner (partner_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS team_funksjon (
  team_id INT NOT NULL,
  funksjon_id INT NOT NULL,
  PRIMARY KEY (team_id, funksjon_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Seat state per show (SoldSeat): status 0 free, 1 reserved, 2 locked, 666 removed, 3 sold.
CREATE TABLE IF NOT EXISTS sete_salg (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  sete_id INT NOT NULL,
  show_id INT NOT NULL,
  status INT NOT NULL DEFAULT 0,
  time DATETIME NULL,
  flag INT NOT NULL DEFAULT 0,
  KEY sete_salg_show (show_id, sete_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- History of seat states (SeatLog).
CREATE TABLE IF NOT EXISTS sete_log (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  show_id INT NOT NULL,
  sete_id INT NOT NULL,
  status INT NOT NULL DEFAULT 0,
  username VARCHAR(50) NULL,
  tidspunkt TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
  KEY sete_log_show (show_id, sete_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Reservations (Reservation) and their seats or tickets (ReservationDetail); hentefrist is the
-- pick-up deadline, after which RemoteReservations clears them.
CREATE TABLE IF NOT EXISTS reservasjon (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  res_nr INT NOT NULL DEFAULT 0,
  p_id INT NOT NULL,
  res_nr_release DATETIME NULL,
  hentefrist DATETIME NULL,
  kunde_id INT NULL,
  dato_tid DATETIME NULL,
  KEY reservasjon_p_id (p_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS reservasjon_detaljer (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  reservasjon_id INT NOT NULL,
  show_id INT NOT NULL,
  price_id INT NOT NULL DEFAULT 0,
  seat_id INT NOT NULL DEFAULT 0,
  brukt DATETIME NULL,
  deleted DATETIME NULL,
  dropped TINYINT(1) NOT NULL DEFAULT 0,
  cleared TINYINT(1) NULL DEFAULT 0,
  ebreceipt_reservation_id INT NULL,
  KEY reservasjon_detaljer_reservasjon (reservasjon_id),
  KEY reservasjon_detaljer_show (show_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Sale transactions (SaleTransaction) and their payments (Payment).
CREATE TABLE IF NOT EXISTS eb_transaksjoner (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  tidspunkt DATETIME NULL,
  bruker VARCHAR(50) NULL,
  user_id INT NOT NULL DEFAULT 0,
  p_id INT NOT NULL DEFAULT 0,
  kasse_nr INT NOT NULL DEFAULT 0,
  totalt DOUBLE NOT NULL DEFAULT 0,
  ref_id INT NULL,
  KEY eb_transaksjoner_ref_id (ref_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS eb_betaling (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  trans_id INT NOT NULL,
  betaling_type INT NOT NULL DEFAULT 0,
  belop DOUBLE NOT NULL DEFAULT 0,
  issuer_id INT NOT NULL DEFAULT 0,
  card_no VARCHAR(50) NULL,
  extra TEXT NULL,
  tidspunkt TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
  KEY eb_betaling_trans_id (trans_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Items of a purchase (PurchaseItem); a credit item has the negated count and points back.
CREATE TABLE IF NOT EXISTS purchase_item (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  purchase_id INT NULL,
  partner_id INT NOT NULL DEFAULT 0,
  show_id INT NULL,
  count INT NOT NULL DEFAULT 0,
  credit_purchase_item_id INT NULL,
  unit VARCHAR(10) NOT NULL DEFAULT 'pcs',
  mva_id INT NULL,
  mva_int INT NULL,
  item_price_int INT NULL,
  text VARCHAR(255) NULL,
  price_category_id INT NULL,
  date_time DATETIME NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Participant cards printed for registered tickets (TicketCardPrint): one row per print.
CREATE TABLE IF NOT EXISTS ticket_card_print (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ticket_id INT NOT NULL,
  user_id INT NOT NULL DEFAULT 0,
  skrevet_ut DATETIME NULL,
  KEY ticket_card_print_ticket_id (ticket_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- SMS sent (SMSHandler): one description row per message, one melding row per recipient.
CREATE TABLE IF NOT EXISTS melding_beskrivelse (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  partner_id INT NOT NULL,
  melding TEXT NULL,
  beskrivelse VARCHAR(255) NULL,
  pris_kategori VARCHAR(20) NULL,
  type VARCHAR(20) NULL,
  leverandor VARCHAR(50) NULL,
  KEY melding_beskrivelse_partner (partner_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS melding (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  melding_beskrivelse_id INT NOT NULL,
  kunde_id INT NULL,
  person_id INT NULL,
  mobil VARCHAR(30) NULL,
  status VARCHAR(20) NULL,
  melding TEXT NULL,
  mid BIGINT NULL,
  sendt DATETIME NULL,
  KEY melding_beskrivelse_id (melding_beskrivelse_id),
  KEY melding_person (person_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Web purchases (Ebreceipt); t_status 23 is paid, refunds are rows with ref_id and negative sums.
CREATE TABLE IF NOT EXISTS ebreceipt (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  partner_id INT NOT NULL DEFAULT 0,
  t_status INT NOT NULL DEFAULT 0,
  sess_id VARCHAR(100) NULL,
  ebillett_nr VARCHAR(50) NULL,
  mailadr VARCHAR(255) NULL,
  mnummer VARCHAR(30) NULL,
  c_no VARCHAR(50) NULL,
  antall INT NOT NULL DEFAULT 0,
  tittel VARCHAR(255) NULL,
  sal VARCHAR(100) NULL,
  rad VARCHAR(20) NULL,
  dato DATE NULL,
  time TIME NULL,
  fdato DATE NULL,
  fkl TIME NULL,
  totam VARCHAR(20) NOT NULL DEFAULT '0',
  pris FLOAT NOT NULL DEFAULT 0,
  frs_id INT NOT NULL DEFAULT 0,
  arr_nr INT NOT NULL DEFAULT 0,
  filmnummer VARCHAR(50) NULL,
  webavgift_pr_billett INT NOT NULL DEFAULT 0,
  billettavgift_partners_andel INT NOT NULL DEFAULT 0,
  webavgift_inkludert_i_pris TINYINT(1) NOT NULL DEFAULT 0,
  grunnavgift_pr_billet INT NOT NULL DEFAULT 0,
  prosent_transkostnad_totalt DOUBLE NULL,
  prosent_dx DOUBLE NULL,
  ref_id INT NULL,
  user_id INT NULL,
  purchase_id INT NULL,
  receipt_wait_start_time DATETIME NULL,
  mail_send_status INT NULL,
  KEY ebreceipt_ref_id (ref_id),
  KEY ebreceipt_partner (partner_id, dato)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The card payment service's log of a web purchase (BBSLogEntry), shown by SearchEbreceipt.
CREATE TABLE IF NOT EXISTS bbs_transaction (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  utref INT NOT NULL,
  request VARCHAR(255) NULL,
  status VARCHAR(100) NULL,
  exception TEXT NULL,
  amount FLOAT NOT NULL DEFAULT 0,
  start DATETIME NULL,
  dato_tid DATETIME NULL,
  KEY bbs_transaction_utref (utref)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Per-show settings (ShowConfiguration): the keys with their type and default, and the values of
-- a show (by partner and arr_nr).
CREATE TABLE IF NOT EXISTS ixshow_konfigurasjon (
  id VARCHAR(100) NOT NULL PRIMARY KEY,
  type VARCHAR(20) NOT NULL DEFAULT 'string',
  default_value TEXT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS ixshow_konfigurasjon_verdier (
  partner_id INT NOT NULL,
  arr_nr INT NOT NULL,
  ixshow_konfigurasjon_id VARCHAR(100) NOT NULL,
  verdi TEXT NULL,
  PRIMARY KEY (partner_id, arr_nr, ixshow_konfigurasjon_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The show settings the code sets: TopTour's sign-up flag (CreateTopTourDialog).
INSERT IGNORE INTO ixshow_konfigurasjon (id, type, default_value) VALUES ('paamelding', 'bool', '0');

-- eFestival persons (Person); /pwd writes a new password (md5) and texts it to the mobile number.
-- The eFestival helper's definition, where it has more columns, wins.
CREATE TABLE IF NOT EXISTS person (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  partner_id INT NOT NULL,
  fornavn VARCHAR(100) NULL,
  etternavn VARCHAR(100) NULL,
  adresse1 VARCHAR(255) NULL,
  adresse2 VARCHAR(255) NULL,
  postnr VARCHAR(10) NULL,
  poststed VARCHAR(100) NULL,
  telefon VARCHAR(30) NULL,
  mobil VARCHAR(30) NULL,
  epost VARCHAR(255) NULL,
  password VARCHAR(100) NULL,
  fodselsdato DATE NULL,
  note TEXT NULL,
  bilde_id INT NULL,
  status VARCHAR(20) NOT NULL DEFAULT 'aktiv',
  tilgangsniva INT NULL,
  kategori_id INT NULL,
  organisasjon_id INT NULL,
  organisasjon_alias_id INT NULL,
  tittel VARCHAR(100) NULL,
  tilgang_akkreditering_id INT NULL,
  bruker_note TEXT NULL,
  created DATETIME NULL,
  KEY person_partner (partner_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Projects (ebillett Ordre); eFestival's projects and eKultur's orders.
CREATE TABLE IF NOT EXISTS ordre (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  p_id INT NOT NULL,
  leietaker_id INT NOT NULL DEFAULT -1,
  ordrenummer INT NOT NULL DEFAULT 0,
  navn VARCHAR(255) NULL,
  fra DATE NULL,
  til DATE NULL,
  notat TEXT NULL,
  default_minutes_show INT NOT NULL DEFAULT 60,
  status ENUM('bekreftet','ubekreftet','gjennomfort','fakturert') NOT NULL DEFAULT 'ubekreftet',
  KEY ordre_p_id (p_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Suppliers, and (ikke_leverandor) organisations persons belong to.
CREATE TABLE IF NOT EXISTS leverandor (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  partner_id INT NOT NULL,
  navn VARCHAR(255) NULL,
  addresse1 VARCHAR(255) NULL,
  addresse2 VARCHAR(255) NULL,
  postnr VARCHAR(10) NULL,
  poststed VARCHAR(100) NULL,
  telefon VARCHAR(30) NULL,
  epost VARCHAR(255) NULL,
  notat TEXT NULL,
  ikke_leverandor TINYINT(1) NOT NULL DEFAULT 0,
  kategori_id INT NULL,
  kontaktperson VARCHAR(255) NULL,
  KEY leverandor_partner (partner_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Organisation names persons typed when registering on the web, linked to a leverandor later.
CREATE TABLE IF NOT EXISTS leverandor_alias (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  partner_id INT NOT NULL,
  leverandor_id INT NULL,
  alias VARCHAR(255) NULL,
  kontaktperson VARCHAR(255) NULL,
  KEY leverandor_alias_partner (partner_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Categories (accreditation groups) of persons.
CREATE TABLE IF NOT EXISTS akkrediterings_gruppe (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  partner_id INT NOT NULL,
  navn VARCHAR(100) NULL,
  beskrivelse VARCHAR(255) NULL,
  fargekode VARCHAR(20) NULL,
  fargekode_forgrunn VARCHAR(20) NULL,
  akkrediterings_kort_id INT NULL,
  motta_passord TINYINT(1) NOT NULL DEFAULT 0,
  velkomst_melding TEXT NULL,
  inaktiv TINYINT(1) NOT NULL DEFAULT 0,
  standard_kategori TINYINT(1) NOT NULL DEFAULT 0,
  KEY akkrediterings_gruppe_partner (partner_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Access levels printed on accreditations.
CREATE TABLE IF NOT EXISTS tilgang (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  partner_id INT NOT NULL,
  navn VARCHAR(100) NULL,
  beskrivelse VARCHAR(255) NULL,
  KEY tilgang_partner (partner_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Functions (roles) persons can hold; standard_funksjon_id links them to StandardFunction.
CREATE TABLE IF NOT EXISTS funksjon (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  partner_id INT NOT NULL,
  navn VARCHAR(100) NULL,
  beskrivelse VARCHAR(255) NULL,
  merknad TEXT NULL,
  ansvarlig INT NULL,
  akkrediterings_gruppe_id INT NULL,
  absolutt_krav TINYINT(1) NOT NULL DEFAULT 0,
  synlig VARCHAR(10) NULL,
  synlig_kategori VARCHAR(10) NULL,
  standard_funksjon_id INT NULL,
  inaktiv TINYINT(1) NOT NULL DEFAULT 0,
  KEY funksjon_partner (partner_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The functions a person holds: by default (ordre_id 0) and in a project.
CREATE TABLE IF NOT EXISTS person_funksjon (
  person_id INT NOT NULL,
  funksjon_id INT NOT NULL,
  ordre_id INT NOT NULL DEFAULT 0,
  PRIMARY KEY (person_id, funksjon_id, ordre_id),
  KEY person_funksjon_ordre (ordre_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Persons in a project: applied on the web (soknad) or approved (godkjent).
CREATE TABLE IF NOT EXISTS person_prosjekt (
  person_id INT NOT NULL,
  prosjekt_id INT NOT NULL,
  status ENUM('soknad','godkjent') NOT NULL DEFAULT 'godkjent',
  lagt_til DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (person_id, prosjekt_id),
  KEY person_prosjekt_prosjekt (prosjekt_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Periods a person has marked on Min Side (status 'opptatt' = not available).
CREATE TABLE IF NOT EXISTS person_tilgjengelig (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  person_id INT NOT NULL,
  fra DATETIME NOT NULL,
  til DATETIME NOT NULL,
  status VARCHAR(20) NOT NULL DEFAULT 'opptatt',
  KEY person_tilgjengelig_person (person_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Activities of a project or show: ordinary, transport tasks and meals.
CREATE TABLE IF NOT EXISTS aktivitet (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  partner_id INT NOT NULL,
  ordre_id INT NULL,
  frs_id INT NULL,
  avhengig_aktivitet_id INT NULL,
  navn VARCHAR(255) NULL,
  tid_fra DATETIME NULL,
  tid_til DATETIME NULL,
  beskrivelse TEXT NULL,
  lokasjon VARCHAR(255) NULL,
  beslaglegger_sal TINYINT(1) NOT NULL DEFAULT 0,
  sal_id INT NULL,
  pris FLOAT NULL,
  tilbakemelding TEXT NULL,
  artist_id INT NULL,
  type ENUM('vanlig','transport','bespisning') NOT NULL DEFAULT 'vanlig',
  lokasjon_fra VARCHAR(255) NULL,
  lokasjon_til VARCHAR(255) NULL,
  oppfylt TINYINT(1) NOT NULL DEFAULT 0,
  kolli INT NULL,
  passasjerer INT NULL,
  KEY aktivitet_ordre (ordre_id),
  KEY aktivitet_frs (frs_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Staffing needs of an activity: how many of a function, when, from which supplier, at what price.
CREATE TABLE IF NOT EXISTS aktivitet_funksjon (
  aktivitet_id INT NOT NULL,
  funksjon_id INT NOT NULL,
  tid_fra DATETIME NOT NULL,
  tid_til DATETIME NULL,
  antall INT NOT NULL DEFAULT 1,
  leverandor_id INT NULL,
  pris FLOAT NULL,
  pristype ENUM('dag','time','fast') NOT NULL DEFAULT 'fast',
  priselement_id INT NULL,
  PRIMARY KEY (aktivitet_id, funksjon_id, tid_fra)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Persons on an activity in a function, with their confirmation and fee.
CREATE TABLE IF NOT EXISTS aktivitet_person (
  aktivitet_id INT NOT NULL,
  person_id INT NOT NULL,
  funksjon_id INT NOT NULL DEFAULT 0,
  tid_fra DATETIME NOT NULL,
  tid_til DATETIME NULL,
  bekreftelse_status ENUM('ubekreftet','ja','nei') NULL,
  begrunnelse TEXT NULL,
  honorar INT NOT NULL DEFAULT 0,
  PRIMARY KEY (person_id, aktivitet_id, funksjon_id, tid_fra),
  KEY aktivitet_person_aktivitet (aktivitet_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Resource groups and resources (equipment, rooms...) and their use on activities.
CREATE TABLE IF NOT EXISTS ressurs_gruppe (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  partner_id INT NOT NULL,
  navn VARCHAR(100) NULL,
  beskrivelse VARCHAR(255) NULL,
  merknad TEXT NULL,
  standard_enhet ENUM('stk','kg') NULL,
  KEY ressurs_gruppe_partner (partner_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS ressurs (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  partner_id INT NOT NULL,
  ressurs_gruppe_id INT NULL,
  leverandor_id INT NULL,
  navn VARCHAR(100) NULL,
  tilgjengelig_fra DATETIME NULL,
  tilgjengelig_til DATETIME NULL,
  enhet ENUM('stk','kg') NULL,
  antall FLOAT NULL,
  beskrivelse VARCHAR(255) NULL,
  merknad TEXT NULL,
  KEY ressurs_partner (partner_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS aktivitet_ressurs (
  aktivitet_id INT NOT NULL,
  ressurs_id INT NOT NULL,
  tid_fra DATETIME NULL,
  tid_til DATETIME NULL,
  antall FLOAT NULL,
  merknad TEXT NULL,
  beskrivelse TEXT NULL,
  PRIMARY KEY (aktivitet_id, ressurs_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- eKultur: resources booked on an order, and price elements of resources and functions.
CREATE TABLE IF NOT EXISTS ressurs_booking (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ressurs_id INT NOT NULL,
  frs_id INT NOT NULL DEFAULT 0,
  ordre_id INT NOT NULL,
  priselement_id INT NOT NULL DEFAULT 0,
  antall INT NOT NULL DEFAULT 1,
  pristype ENUM('dag','time','fast') NOT NULL DEFAULT 'fast',
  fra DATETIME NULL,
  til DATETIME NULL,
  pris FLOAT NULL,
  KEY ressurs_booking_ressurs (ressurs_id),
  KEY ressurs_booking_ordre (ordre_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS priselement (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  navn VARCHAR(100) NULL,
  timepris FLOAT NULL,
  dagpris FLOAT NULL,
  fastpris FLOAT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS priselement_ressurs (
  priselement_id INT NOT NULL,
  ressurs_id INT NOT NULL,
  PRIMARY KEY (priselement_id, ressurs_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS priselement_funksjon (
  priselement_id INT NOT NULL,
  funksjon_id INT NOT NULL,
  PRIMARY KEY (priselement_id, funksjon_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Vehicles and drivers on transport tasks (removed with a project).
CREATE TABLE IF NOT EXISTS transport_transportmiddel_sjafor (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  aktivitet_id INT NOT NULL,
  transportmiddel_id INT NOT NULL,
  person_id INT NULL,
  funksjon_id INT NULL,
  KEY ttms_aktivitet (aktivitet_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Files: import templates, applicants' attachments, photos.
CREATE TABLE IF NOT EXISTS vedlegg (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  partner_id INT NULL,
  filnavn VARCHAR(255) NULL,
  mime VARCHAR(100) NULL,
  data LONGBLOB NULL,
  lengde INT NULL,
  security_settings BIGINT NOT NULL DEFAULT 0,
  KEY vedlegg_partner (partner_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Applications from the web to work on a show.
CREATE TABLE IF NOT EXISTS soknad (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  person_id INT NOT NULL,
  frs_id INT NOT NULL,
  vedlegg_id INT NULL,
  motatt DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
  status ENUM('ny','avvist','godkjent') NOT NULL DEFAULT 'ny',
  KEY soknad_frs (frs_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Texts of a partner by id and language (e.g. efestival_velkomst_melding).
CREATE TABLE IF NOT EXISTS tekst (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  tekst_id VARCHAR(100) NOT NULL,
  partner_id INT NOT NULL,
  sprak VARCHAR(5) NOT NULL DEFAULT 'no',
  tekst TEXT NULL,
  UNIQUE KEY tekst_key (partner_id, tekst_id, sprak)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Delivery reports of sent SMS (melding.mid = smslog.id).
CREATE TABLE IF NOT EXISTS smslog (
  id INT NOT NULL PRIMARY KEY,
  delivery_status VARCHAR(10) NULL,
  send_error VARCHAR(255) NULL,
  delivery_message VARCHAR(255) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Artists and their links to projects, shows and member persons.
CREATE TABLE IF NOT EXISTS artist (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  partner_id INT NOT NULL,
  navn VARCHAR(255) NULL,
  adresse1 VARCHAR(255) NULL,
  adresse2 VARCHAR(255) NULL,
  postnr VARCHAR(10) NULL,
  poststed VARCHAR(100) NULL,
  epost VARCHAR(255) NULL,
  nasjonalitet VARCHAR(100) NULL,
  mat TEXT NULL,
  notat TEXT NULL,
  antall_medlemmer INT NOT NULL DEFAULT 0,
  status ENUM('prospective','booked','published') NOT NULL DEFAULT 'prospective',
  management_id INT NULL,
  byraa_id INT NULL,
  KEY artist_partner (partner_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS artist_prosjekt (
  artist_id INT NOT NULL,
  prosjekt_id INT NOT NULL,
  status ENUM('prospective','booked','published') NOT NULL DEFAULT 'prospective',
  honorar FLOAT NULL,
  PRIMARY KEY (artist_id, prosjekt_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS artist_show (
  artist_id INT NOT NULL,
  frs_id INT NOT NULL,
  onstage DATETIME NULL,
  offstage DATETIME NULL,
  KEY artist_show_frs (frs_id),
  KEY artist_show_artist (artist_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS artist_person (
  artist_id INT NOT NULL,
  person_id INT NOT NULL,
  type ENUM('fast','gjest','crew','management') NOT NULL DEFAULT 'fast',
  prosjekt_id INT NOT NULL DEFAULT 0,
  PRIMARY KEY (artist_id, person_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Log of what users did (ebillett ActivityLog: "Godkjente ...", "Slettet ...", moves).
CREATE TABLE IF NOT EXISTS aktivitets_log (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  p_id INT NOT NULL,
  bruker VARCHAR(100) NULL,
  tidspunkt DATETIME NULL,
  beskrivelse TEXT NULL,
  KEY aktivitets_log_p_id (p_id, tidspunkt)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
-- TopTour kiosk registrations (paamelding), fetched at the counter by referanse_nr.
CREATE TABLE IF NOT EXISTS paamelding (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  referanse_nr BIGINT NULL,
  dato DATE NULL,
  tid TIME NULL,
  antall INT NOT NULL DEFAULT 0,
  amount FLOAT NOT NULL DEFAULT 0,
  partner_id INT NOT NULL,
  frs_id INT NOT NULL,
  KEY paamelding_ref (referanse_nr, frs_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS paamelding_detaljer (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  paamelding_id INT NOT NULL,
  person_id INT NOT NULL,
  price_id INT NOT NULL,
  leverandor_id INT NULL,
  alias_id INT NULL,
  KEY paamelding_detaljer_paamelding (paamelding_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Web shop users, in a schema of their own: ticket queries name the seller from dxweb.user
-- (left joined on ixshow_tickets.user_id) before falling back to ixusers.
CREATE DATABASE IF NOT EXISTS dxweb CHARACTER SET utf8mb4;
CREATE TABLE IF NOT EXISTS dxweb.user (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  firstname VARCHAR(255) NULL,
  lastname VARCHAR(255) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
