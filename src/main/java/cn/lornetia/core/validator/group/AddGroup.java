package cn.lornetia.core.validator.group;

/**
 * 录入校验分组
 *
 */
public interface AddGroup {
}
