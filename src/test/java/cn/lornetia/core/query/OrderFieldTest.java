/*
 * Checks that OrderField.ascs and descs return one entry per column in argument order, with asc
 * true for ascs and false for descs.
 */
package cn.lornetia.core.query;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import org.junit.jupiter.api.Test;

class OrderFieldTest {

    @Test
    void ascsAndDescsKeepArgumentOrderAndDirection() {
        assertThat(OrderField.ascs("name", "id")).extracting("column", "asc")
                .containsExactly(tuple("name", true), tuple("id", true));
        assertThat(OrderField.descs("created", "id")).extracting("column", "asc")
                .containsExactly(tuple("created", false), tuple("id", false));
    }
}
