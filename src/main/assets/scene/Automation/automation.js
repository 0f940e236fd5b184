/*
 * The automation editor (Automation.html, EditAutomation.html). The condition: a sensor or a
 * device reaching a state. The actions: devices switched on / off and scenes run. Saving hands
 * the app the condition (trigger) and the automation that names it (jsSaveAuto); an automation
 * needs a condition and at least one action. The edit page can also delete it (jsDeleteAuto).
 */
var auto = null;          // the automation being edited (jsGetEditAutoInfo), null for a new one
var trigger = null;       // its condition
var conditions = [];      // sensors and devices that can start an automation
var actionDevices = [];
var actionScenes = [];

function option(select, value, text) {
    var opt = document.createElement('option');
    opt.value = value;
    opt.textContent = text;
    select.appendChild(opt);
}

function showConditions() {
    var s = $('cond');
    var chosen = trigger && trigger.cond_detail_list && trigger.cond_detail_list.length ? trigger.cond_detail_list[0] : null;
    s.innerHTML = '';
    option(s, '', '-');
    conditions.forEach(function (d, i) {
        option(s, String(i), d.device_name || d.device_id);
        if (chosen && chosen.obj_id === d.device_id) s.value = String(i);
    });
    if (chosen) $('cond_value').value = chosen.attr_value;
}

function showActions() {
    var box = $('actions');
    box.innerHTML = '';
    var cfg = auto ? auto.config || {} : {};
    actionDevices.forEach(function (d, i) {
        var value = '';
        (cfg.action_list || []).forEach(function (a) { if (a.device_id === d.device_id) value = a.attr_value; });
        box.appendChild(row(d.device_name || d.device_id, onOffSelect('dev' + i, value)));
    });
    actionScenes.forEach(function (sc, i) {
        var c = document.createElement('input');
        c.type = 'checkbox';
        c.id = 'scene' + i;
        (cfg.scene_list || []).forEach(function (x) { if (x.scene_id === sc.scene_id) c.checked = true; });
        box.appendChild(row(sc.scene_name || sc.scene_id, c));
    });
}

handlers.auto_cond_sensor = function (data) {
    (data.device_list || []).forEach(function (d) { d.sensor = true; conditions.push(d); });
    showConditions();
};
handlers.auto_cond_ccd = function (data) {
    (data.device_list || []).forEach(function (d) { conditions.push(d); });
    showConditions();
};
handlers.auto_action = function (data) {
    actionDevices = data.device_list || [];
    actionScenes = data.scene_list || [];
    showActions();
};

function jsRespondsGetEditAutoInfo(s) {
    var data = parse(s);
    if (data.errorCode !== '0') {
        show('The automation could not be read');
        return;
    }
    auto = data.automation;
    trigger = data.trigger;
    $('name').value = auto.link_name || '';
    $('push').checked = auto.auto_push_msg === '1';
    showConditions();
    showActions();
}

function save() {
    var name = $('name').value.trim();
    if (!name) {
        show('Please enter a name');
        return;
    }
    if ($('cond').value === '') {
        show('Please choose a condition');
        return;
    }
    var c = conditions[Number($('cond').value)];
    var condId = trigger ? trigger.cond_id : newId();
    var actions = [];
    actionDevices.forEach(function (d, i) {
        var v = $('dev' + i).value;
        if (v) actions.push({action_id: newId(), device_id: d.device_id, device_type: d.device_type, attr_id: '01',
            attr_value: v, delay_time: '0', order_index: String(actions.length + 1)});
    });
    var scenes = [];
    actionScenes.forEach(function (sc, i) {
        if ($('scene' + i).checked) scenes.push({scene_id: sc.scene_id, scene_name: sc.scene_name,
            scene_img: sc.scene_img, order_index: String(scenes.length + 1)});
    });
    if (!actions.length && !scenes.length) {
        show('Please choose what the automation does');
        return;
    }

    var t = envelope('10022');
    t.cond_id = condId;
    t.create_userid = config.user_id;
    t.cond_name = name;
    t.cond_descrption = '';
    t.xor = '0';
    t.scene_status = '1';
    t.remark = '';
    t.create_date = trigger && trigger.create_date ? trigger.create_date : now();
    t.update_date = now();
    t.config = JSON.stringify({cond_detail_list: [{cond_id: condId, cond_detail_id: newId(), obj_id: c.device_id,
        obj_name: c.device_name, obj_type: c.device_type, attr_id: '01', attr_operchar: '==',
        attr_value: $('cond_value').value, cond_express: '', cond_descrption: '', remark: '', status: '1'}]});

    var a = envelope('10018');
    a.link_id = auto ? auto.link_id : newId();
    a.link_name = name;
    a.link_img = auto && auto.link_img ? auto.link_img : '0';
    a.link_type = c.sensor ? 'linkage' : 'device';
    a.auto_push_msg = $('push').checked ? '1' : '0';
    a.exec_status = '0';
    a.exec_type = 'user';
    a.create_date = auto && auto.create_date ? auto.create_date : now();
    a.xor = '0';
    a.status = auto && auto.status ? auto.status : '1';
    a.remark = '';
    a.config = JSON.stringify({condition_list: [{cond_id: condId, cond_name: name, cond_img: '0', order_index: '1'}],
        action_list: actions, scene_list: scenes});
    show('Saving...');
    app.jsSaveAuto(JSON.stringify({trigger: [t], automation: [a]}));
}

function jsRespondsToSaveAuto(s) {
    show(parse(s).errorCode === '0' ? 'Saving' : 'Not saved');
}

function remove() {
    if (auto) app.jsDeleteAuto(JSON.stringify({link_id: auto.link_id}));
}

function jsRespondsDeleteAuto(s) {
    show(parse(s).errorCode === '0' ? 'Deleted' : 'Not deleted');
}

function start(edit) {
    handlers.config = function () {
        app.jsGetDevList(JSON.stringify({type: 'auto', subtype: 'auto_cond_sensor'}));
        app.jsGetDevList(JSON.stringify({type: 'auto', subtype: 'auto_cond_ccd'}));
        app.jsGetDevList(JSON.stringify({type: 'auto', subtype: 'auto_action'}));
        if (edit) app.jsGetEditAutoInfo('');
    };
    app.jsGetConfig('');
}
