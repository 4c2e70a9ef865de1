/*
 * Package-private constant messages for relation errors: null arguments, a relation service that
 * is not registered, a duplicate relation id and a role name given twice.
 */
package javax.management.relation;

/**
 * The messages of the errors that the relation service reports.
 */
class RelationErrs {

    static final String ERR_ILLEGAL_ARG = "Invalid parameter: null values are not allowed";

    static final String ERR_REL_SERV_NOT_FOUND = "The Relation Service is not registered in the MBeanServer";

    static final String ERR_RELATIONID_ALREADY_EXISTS = "A relation with the same relation id already exists";

    static final String ERR_INVALID_ROLE = "Invalid role: a role name is given more than once";
}
