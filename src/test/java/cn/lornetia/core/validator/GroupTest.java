/*
 * Checks that validating with the Group sequence stops at the first failing group: AddGroup is
 * checked first, and UpdateGroup only after AddGroup passes.
 */
package cn.lornetia.core.validator;

import static org.assertj.core.api.Assertions.assertThat;

import cn.lornetia.core.validator.group.AddGroup;
import cn.lornetia.core.validator.group.Group;
import cn.lornetia.core.validator.group.UpdateGroup;

import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.constraints.NotNull;

import org.junit.jupiter.api.Test;

class GroupTest {

    static class Form {
        @NotNull(groups = AddGroup.class)
        String name;
        @NotNull(groups = UpdateGroup.class)
        Long id;
    }

    @Test
    void groupSequenceChecksUpdateGroupOnlyAfterAddGroupPasses() {
        Validator validator = Validation.buildDefaultValidatorFactory().getValidator();
        Form form = new Form();
        // With both fields null only "name" is reported, because the sequence stops after AddGroup
        // fails.
        assertThat(validator.validate(form, Group.class))
                .extracting(v -> v.getPropertyPath().toString()).containsExactly("name");
        // Setting name lets AddGroup pass, so UpdateGroup now runs and reports the null id.
        form.name = "n";
        assertThat(validator.validate(form, Group.class))
                .extracting(v -> v.getPropertyPath().toString()).containsExactly("id");
    }
}
