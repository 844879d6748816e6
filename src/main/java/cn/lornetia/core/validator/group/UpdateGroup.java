package cn.lornetia.core.validator.group;

/**
 * 修改校验分组
 *
 */
public interface UpdateGroup {
}
