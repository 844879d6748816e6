/*
 * Describes one sort key, a column name plus a direction that defaults to ascending. Lombok
 * generates the accessors, and chained setters return this. Static factories build single fields,
 * or lists of fields that share one direction, and each goes through a private builder.
 */
package cn.lornetia.core.query;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 排序字段
 *
 */
@Data
@Accessors(chain = true)
public class OrderField implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 数据库字段
     */
    private String column;

    /**
     * 是否正序排列
     */
    private boolean asc = true;

    public static OrderField asc(String column) {
        return build(column, true);
    }

    public static OrderField desc(String column) {
        return build(column, false);
    }

    /**
     * Keeps argument order, so ascs("a", "b") yields [a asc, b asc], and a call with no arguments
     * gives an empty list.
     */
    public static List<OrderField> ascs(String... columns) {
        return Arrays.stream(columns).map(OrderField::asc).collect(Collectors.toList());
    }

    public static List<OrderField> descs(String... columns) {
        return Arrays.stream(columns).map(OrderField::desc).collect(Collectors.toList());
    }

    private static OrderField build(String column, boolean asc) {
        OrderField item = new OrderField();
        item.setColumn(column);
        item.setAsc(asc);
        return item;
    }
}
