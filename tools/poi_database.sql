-- Source of src/main/assets/map-gh/poi_database_template_2.db, the asset PoiDatabase is created from:
--   rm -f src/main/assets/map-gh/poi_database_template_2.db
--   sqlite3 src/main/assets/map-gh/poi_database_template_2.db < tools/poi_database.sql
-- Tables exactly as Room expects them for PoiDatabase version 2 (its exported schema), user_version 2.
-- poi: the places of the bundled map (shared/mapdata), then made-up rows so that each category chip's query
-- finds a place inside the map's box, one row without a name and one without coordinates.
-- wikivoyage_article_en: made-up guide listings.
PRAGMA user_version = 2;
CREATE TABLE IF NOT EXISTS `poi` (`category_id` INTEGER, `osm_id` TEXT NOT NULL, `lat` REAL, `lon` REAL, `name` TEXT, `amenity` TEXT, `tourism` TEXT, `shop` TEXT, `wikidata` TEXT, `highway` TEXT, `railway` TEXT, `public_transport` TEXT, `bus` TEXT, PRIMARY KEY(`osm_id`));
CREATE TABLE IF NOT EXISTS `wikivoyage_article_en` (`article` TEXT NOT NULL, `type` TEXT NOT NULL, `title` TEXT NOT NULL, `alt` TEXT, `wikidata` TEXT, `wikipedia` TEXT, `address` TEXT, `directions` TEXT, `phone` TEXT, `tollFree` TEXT, `email` TEXT, `fax` TEXT, `url` TEXT, `hours` TEXT, `checkIn` TEXT, `checkOut` TEXT, `image` TEXT, `price` TEXT, `latitude` REAL, `longitude` REAL, `wifi` TEXT, `accessibility` TEXT, `lastEdit` TEXT, `description` TEXT, PRIMARY KEY(`title`));

INSERT INTO poi (osm_id, lat, lon, name, amenity, tourism, shop, highway, railway, bus) VALUES
 ('n1032', 0.3215, 32.5785, 'Mama Rose Restaurant', 'restaurant', NULL, NULL, NULL, NULL, NULL),
 ('n1033', 0.3185, 32.5815, 'Acacia Coffee House', 'cafe', NULL, NULL, NULL, NULL, NULL),
 ('n1034', 0.3255, 32.5790, 'Nakasero Test Hospital', 'hospital', NULL, NULL, NULL, NULL, NULL),
 ('n1035', 0.3205, 32.5825, 'City Care Pharmacy', 'pharmacy', NULL, NULL, NULL, NULL, NULL),
 ('n1036', 0.3225, 32.5835, 'Acacia Grand Hotel', NULL, 'hotel', NULL, NULL, NULL, NULL),
 ('n1037', 0.3180, 32.5780, 'Centenary Fountain', NULL, 'attraction', NULL, NULL, NULL, NULL),
 ('n1038', 0.3245, 32.5770, 'Heritage Museum', NULL, 'museum', NULL, NULL, NULL, NULL),
 ('n1039', 0.3150, 32.5830, 'Green Basket Supermarket', NULL, NULL, 'supermarket', NULL, NULL, NULL),
 ('n1040', 0.3130, 32.5805, 'Kampala Central Station', NULL, NULL, NULL, NULL, 'station', NULL),
 ('n1041', 0.3230, 32.5803, 'Jinja Avenue Stop', NULL, NULL, NULL, 'bus_stop', NULL, NULL),
 -- made up: hospitals and pharmacies chips (their query keeps reception desks, social facilities, hotels)
 ('n9001', 0.3212, 32.5795, 'Hospital Pharmacy Reception', 'reception_desk', NULL, NULL, NULL, NULL, NULL),
 -- made up: restaurants chip (same query)
 ('n9002', 0.3222, 32.5832, 'Grand Hotel Restaurant', 'restaurant', 'hotel', NULL, NULL, NULL, NULL),
 -- made up: hotels chip (its query leaves tourism=hotel out)
 ('n9003', 0.3195, 32.5790, 'Backpackers Hostel', NULL, 'hostel', NULL, NULL, NULL, NULL),
 -- made up: shops chip (needs a shop and a tourism tag)
 ('n9004', 0.3242, 32.5772, 'Museum Gift Shop', NULL, 'museum', 'gift', NULL, NULL, NULL),
 -- made up: bus chip (its query leaves highway=bus_stop out)
 ('n9005', 0.3201, 32.5760, 'Kampala Road Bus Platform', NULL, NULL, NULL, 'platform', NULL, 'yes'),
 -- made up: no name, and no coordinates (the app skips both)
 ('n9006', 0.3205, 32.5800, NULL, 'bench', NULL, NULL, NULL, NULL, NULL),
 ('n9007', NULL, NULL, 'Acacia Street Kiosk', NULL, NULL, 'kiosk', NULL, NULL, NULL);

INSERT INTO wikivoyage_article_en (article, type, title, address, directions, phone, email, url, hours, checkIn, checkOut, price, latitude, longitude, wifi, accessibility, lastEdit, description) VALUES
 ('Kampala/Central', 'eat', 'Mama Rose Restaurant', 'Kampala Road 12', '', '+256 700 000 001', '', 'https://example.org/mama%20rose', '08:00-22:00', NULL, NULL, 'UGX 15,000', 0.3215, 32.5785, NULL, NULL, '2024-05-01', 'Local dishes served on a shaded terrace, 10% off before noon.'),
 ('Kampala/Central', 'sleep', 'Acacia Grand Hotel', 'Cedar Road 3', 'Opposite the park gate', '+256 700 000 002', 'stay@example.org', 'https://example.org/acacia-grand', NULL, '14:00', '11:00', 'UGX 250,000', 0.3225, 32.5835, 'free', 'Lift to all floors', '2024-04-12', 'Quiet rooms a short walk from the fountain.'),
 ('Kampala/Central', 'see', 'Heritage Museum', '', NULL, NULL, NULL, NULL, '09:00-17:00', NULL, NULL, '', 0.3245, 32.5770, NULL, NULL, NULL, 'Small museum of city history.'),
 ('Kampala/Central', 'do', 'Centenary Park Walk', NULL, 'Start at the fountain', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 'An easy loop around the park.'),
 ('Entebbe', 'see', 'Botanical Garden Gate', 'Lake Road', NULL, NULL, NULL, NULL, '07:00-18:00', NULL, NULL, 'UGX 10,000', 0.0640, 32.4790, NULL, NULL, '2023-11-30', 'Gardens by the lake shore.'),
 ('Entebbe', 'sleep', 'Lakeside Guest House', NULL, NULL, '+256 700 000 003', 'rooms@example.org', NULL, NULL, '12:00', '10:00', NULL, 0.0560, 32.4660, NULL, NULL, NULL, NULL),
 ('Entebbe', 'go', 'Airport Taxi Rank', NULL, 'Outside arrivals', NULL, NULL, NULL, '24 hours', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, '');
