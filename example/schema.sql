-- The example's schema: one table in one publication.
CREATE TABLE customer (
    id INTEGER PRIMARY KEY,
    name VARCHAR(40) NOT NULL,
    since TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);
INSERT INTO jul_publication VALUES ('customers', 'customer');
