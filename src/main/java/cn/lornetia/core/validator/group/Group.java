package cn.lornetia.core.validator.group;

import javax.validation.GroupSequence;

/**
 * 分组类 （实现分组排序校验）
 *
 */
@GroupSequence({AddGroup.class, UpdateGroup.class})
public interface Group {
}
